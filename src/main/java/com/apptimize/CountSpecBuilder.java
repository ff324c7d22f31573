package com.apptimize;

class CountSpecBuilder extends CountSpec<CountSpecBuilder> {
    protected CountSpecBuilder(final BuilderConfig kind) {
        super(kind);
    }

    @Override
    protected CountSpecBuilder self() {
        return this;
    }
}
