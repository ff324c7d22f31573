/*
 * Payload built from an ActionSpecBuilder: the superclass takes the builder first, then id and
 * filter are copied from it. fillJson writes both, the filter as its own JSON.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Enrollment in (participation of) one test variant.
 */
class ActionPayload extends DebugFlags {
    private final long id;
    private final Filter filter;

    public static ActionSpecBuilder create() {
        return new ActionSpecBuilder(BuilderConfig.ACTION);
    }

    protected ActionPayload(final ActionSpecBuilder builder) {
        super(builder);

        this.id = builder.id;
        this.filter = builder.filter;
    }

    @Override
    protected void fillJson(final JSONObject json) throws JSONException {
        json.put("id", this.id);
        // The builder's filter must have been set, since toJson is called on it unconditionally.
        json.put("filter", this.filter.toJson());
    }
}
