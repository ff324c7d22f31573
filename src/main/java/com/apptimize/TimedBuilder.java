package com.apptimize;

public abstract class TimedBuilder<T extends TimedBuilder<T>> extends BaseBuilder<T, Product> {
    long connectTimeout;
    long readTimeout;
    long writeTimeout;

    public TimedBuilder(final BuilderConfig kind) {
        super(kind);
    }

    /**
     * Sets the connection timeout
     * @param connectTimeout the time it will take for the connection to timeout.
     * @return this Builder
     */
    public T setConnectTimeout(long connectTimeout) {
        this.connectTimeout = connectTimeout;
        return self();
    }

    /**
     * Sets the read timeout
     * @param readTimeout the time it will take for the read to timeout
     * @return this Builder
     */
    public T setReadTimeout(long readTimeout) {
        this.readTimeout = readTimeout;
        return self();
    }

    /**
     * Sets the write timeout
     * @param writeTimeout the time it will take for the write to timeout
     * @return this Builder
     */
    public T setWriteTimeout(long writeTimeout) {
        this.writeTimeout = writeTimeout;
        return self();
    }

    @Override
    public Product build() {
        return new Product(this) ;
    }
}
