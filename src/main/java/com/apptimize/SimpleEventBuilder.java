package com.apptimize;

class SimpleEventBuilder extends SimpleBuilder<SimpleEventBuilder> {

    protected SimpleEventBuilder(final BuilderConfig builderConfig) {
        super(builderConfig);
    }

    @Override
    protected SimpleEventBuilder self() {
        return this;
    }
}
