/*
 * Concrete request builder that returns itself from self(), so inherited chained setters end on a
 * StateSpecBuilder.
 */
package com.apptimize;

class StateSpecBuilder extends RequestBuilder2<StateSpecBuilder> {
    protected StateSpecBuilder(final BuilderConfig kind) {
        super(kind);
    }

    @Override
    protected StateSpecBuilder self() {
        return this;
    }
}
