/*
 * Accesses a property by reflection: the setter is looked up by name with exactly one parameter of
 * valueType, and the getter by name with no parameters. Checked reflection failures are rethrown
 * as IllegalStateException, and an exception thrown by the setter or getter itself becomes the
 * cause.
 */
package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reads and writes a view property through its public getter and setter.
 */
class MethodAccessor<T, V> implements PropertyAccessor<T, V> {
    private final Class<V> type;
    private final Class<T> valueType;
    private final String getter;
    private final String setter;

    MethodAccessor(Class<V> type, Class<T> valueType, String getter, String setter) {
        this.type = type;
        this.valueType = valueType;
        this.getter = getter;
        this.setter = setter;
    }

    @Override
    public Class<V> getType() {
        return type;
    }

    @Override
    public Method getMethod() throws NoSuchMethodException {
        // getMethod needs the exact parameter type, so a setter taking a float needs float.class,
        // not Float.class; inherited public methods are found as well.
        return type.getMethod(setter, valueType);
    }

    @Override
    public void set(V object, T value) {
        try {
            getMethod().invoke(object, value);
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException(e);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e.getCause());
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get(V object) {
        try {
            // The cast is unchecked, so a result of the wrong type surfaces as ClassCastException
            // only where the caller uses the value.
            return (T) type.getMethod(getter).invoke(object);
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException(e);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e.getCause());
        }
    }
}
