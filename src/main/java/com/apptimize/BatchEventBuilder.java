package com.apptimize;

class BatchEventBuilder extends NameSpec<BatchEventBuilder> {
    protected BatchEventBuilder(final BuilderConfig builderConfig) {
        super(builderConfig);
    }

    @Override
    protected BatchEventBuilder self() {
        return this;
    }
}
