package com.apptimize;

/**
 * Resolves a key missing from a compared map to no value.
 */
class DefaultComparator implements Resolver {
    @Override
    public Object resolve(String key) {
        return null;
    }
}
