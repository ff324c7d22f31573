package com.apptimize;

/**
 * Connection timeouts made by a TimedBuilder.
 */
class Product {
    final long connectTimeout;
    final long readTimeout;
    final long writeTimeout;

    Product(TimedBuilder<?> builder) {
        this.connectTimeout = builder.connectTimeout;
        this.readTimeout = builder.readTimeout;
        this.writeTimeout = builder.writeTimeout;
    }
}
