package com.apptimize;

class StateSpecBuilder extends RequestBuilder2<StateSpecBuilder> {
    protected StateSpecBuilder(final BuilderConfig builderConfig) {
        super(builderConfig);
    }

    @Override
    protected StateSpecBuilder self() {
        return this;
    }
}
