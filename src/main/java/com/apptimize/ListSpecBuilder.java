package com.apptimize;

class ListSpecBuilder extends ListSpec<ListSpecBuilder> {
    protected ListSpecBuilder(final BuilderConfig builderConfig) {
        super(builderConfig);
    }

    @Override
    protected ListSpecBuilder self() {
        return this;
    }
}
