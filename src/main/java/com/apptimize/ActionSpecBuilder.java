/*
 * Fluent builder for ActionPayload: setters return the builder so calls chain, self() gives
 * BaseBuilder this concrete type, and build passes the builder to the ActionPayload constructor.
 * Unset, id is 0 and filter null.
 */
package com.apptimize;

class ActionSpecBuilder extends BaseBuilder<ActionSpecBuilder, ActionPayload> {
    long id;
    Filter filter;

    protected ActionSpecBuilder(final BuilderConfig kind) {
        super(kind);
    }

    public ActionSpecBuilder setId(long id) {
        this.id = id;
        return this;
    }

    public ActionSpecBuilder setFilter(Filter filter) {
        this.filter = filter;
        return this;
    }

    @Override
    protected ActionSpecBuilder self() {
        return this;
    }

    @Override
    public ActionPayload build() {
        return new ActionPayload(this);
    }
}
