package com.apptimize;

/**
 * Supplies one value on request.
 */
public interface ValueSupplier<E> {
    E get();
}
