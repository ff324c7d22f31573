package com.apptimize;

class IdSpecBuilder extends NameBuilder<IdSpecBuilder> {
    protected IdSpecBuilder(final BuilderConfig builderConfig) {
        super(builderConfig);
    }

    @Override
    protected IdSpecBuilder self() {
        return this;
    }
}
