package com.apptimize;

class PropertiesSpec extends Spec<PropertiesSpec> {
    protected PropertiesSpec(final BuilderConfig builderConfig) {
        super(builderConfig);
    }

    @Override
    protected PropertiesSpec self() {
        return this;
    }
}
