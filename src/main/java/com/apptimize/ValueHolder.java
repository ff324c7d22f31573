/*
 * Wraps one value and takes equality and hashing from it.
 */
package com.apptimize;

public class ValueHolder {
    private Object value;

    ValueHolder(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public boolean equals(Object other) {
        // This matches hashCode, so holders of equal values act as the same map or set key.
        return other instanceof ValueHolder && value.equals(((ValueHolder) other).value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }
}
