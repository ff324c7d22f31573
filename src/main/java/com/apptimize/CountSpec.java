package com.apptimize;

public abstract class CountSpec<T extends CountSpec<T>> extends BaseBuilder<T, CountPayload> {
    int count;

    public CountSpec(BuilderConfig kind) {
        super(kind);
    }

    @Override
    public CountPayload build() {
        return new CountPayload(this);
    }
}
