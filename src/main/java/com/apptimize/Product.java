package com.apptimize;

/**
 * What a TimedBuilder builds.
 */
class Product {
    /**
     * Takes the builder but keeps nothing from it.
     */
    Product(TimedBuilder<?> builder) {
    }
}
