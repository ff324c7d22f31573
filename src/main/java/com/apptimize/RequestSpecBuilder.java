package com.apptimize;

class RequestSpecBuilder extends RequestBuilder<RequestSpecBuilder> {
    protected RequestSpecBuilder(final BuilderConfig builderConfig) {
        super(builderConfig);
    }

    @Override
    protected RequestSpecBuilder self() {
        return this;
    }
}
