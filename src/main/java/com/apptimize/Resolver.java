package com.apptimize;

/**
 * Supplies the value of a key that a compared map lacks.
 */
interface Resolver {
    /**
     * Called for a key that the compared map lacks.
     */
    Object resolve(String key);
}
