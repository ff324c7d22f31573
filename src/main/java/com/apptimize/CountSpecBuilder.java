package com.apptimize;

class CountSpecBuilder extends CountSpec<CountSpecBuilder> {
    protected CountSpecBuilder(final BuilderConfig builderConfig) {
        super(builderConfig);
    }

    @Override
    protected CountSpecBuilder self() {
        return this;
    }
}
