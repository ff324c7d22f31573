/*
 * Converter that returns each value unchanged in both directions and reports one given class as
 * both its target and value type.
 */
package com.apptimize;

/**
 * A default transformer that doesn't do anything
 */
public class IdentityTransformer<T> implements Converter<T,T> {
    private Class<T> sourceType;

    private IdentityTransformer(Class<T> sourceType) {
        this.sourceType = sourceType;
    }

    /**
     * This is the only way to build one, since the constructor is private.
     */
    public static <T> IdentityTransformer<T> of(Class<T> sourceType) {
        return new IdentityTransformer<T>(sourceType);
    }

    @Override
    public T toTarget(T value) {
        return value;
    }

    @Override
    public T toSource(T value) {
        return value;
    }

    @Override
    public Class<T> getTargetType() {
        return sourceType;
    }

    @Override
    public Class<T> getValueClass() {
        return sourceType;
    }
}
