package com.apptimize;

public abstract class SimpleBuilder<T extends SimpleBuilder<T>> extends BaseBuilder<T, TimingPayload> {
    public SimpleBuilder(BuilderConfig config) {
        super(config);
    }

    @Override
    public TimingPayload build() {
        return new TimingPayload(this);
    }
}
