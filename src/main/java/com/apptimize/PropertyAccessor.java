package com.apptimize;

import java.lang.reflect.Method;

/**
 * Interface used for accessing properties using reflection.
 *
 * @param <T> Type of the property
 * @param <V> Type of the object
 */
public interface PropertyAccessor<T, V> {
    Class<V> getType();
    Method getMethod() throws NoSuchMethodException;
    void set(V object, T value);
    T get(V object);
}
