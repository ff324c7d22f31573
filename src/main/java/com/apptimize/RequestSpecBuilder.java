/*
 * The concrete RequestBuilder returned by RequestResult.create; self() returns this same builder.
 */
package com.apptimize;

class RequestSpecBuilder extends RequestBuilder<RequestSpecBuilder> {
    protected RequestSpecBuilder(final BuilderConfig kind) {
        super(kind);
    }

    @Override
    protected RequestSpecBuilder self() {
        return this;
    }
}
