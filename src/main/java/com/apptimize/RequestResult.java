/*
 * Carries an event name and an optional attribute map taken from a RequestBuilder, and writes them
 * as name and attributes into the base's JSON.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A tracked event: its name and attributes (the base writes its type).
 */
class RequestResult extends DebugFlags {
    private final String name;
    private final Map<String, Object> params;

    public static RequestBuilder<?> create() {
        return new RequestSpecBuilder(BuilderConfig.REQUEST);
    }

    protected RequestResult(final RequestBuilder<?> builder) {
        super(builder);

        this.name = builder.name;
        // A null map stays null, and the attributes key is then left out; otherwise the copy keeps
        // later builder changes from reaching this event.
        this.params = builder.params == null ? null : new HashMap<>(builder.params);
    }

    @Override
    protected void fillJson(final JSONObject json) throws JSONException {
        json.put("name", this.name);
        if (this.params != null) {
            json.put("attributes", new JSONObject(this.params));
        }
    }
}
