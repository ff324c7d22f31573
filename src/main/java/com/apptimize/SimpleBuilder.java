/*
 * Builder base whose build() turns the builder's own settings into a TimingPayload.
 */
package com.apptimize;

public abstract class SimpleBuilder<T extends SimpleBuilder<T>> extends BaseBuilder<T, TimingPayload> {
    public SimpleBuilder(BuilderConfig kind) {
        super(kind);
    }

    @Override
    public TimingPayload build() {
        return new TimingPayload(this);
    }
}
