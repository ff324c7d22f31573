/*
 * Debug payload that copies its builder's name into a final id field and writes it into the JSON;
 * create returns an IdSpecBuilder set up with the ID config.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class IdPayload extends DebugFlags {
    private final String id;

    public static NameBuilder<?> create() {
        return new IdSpecBuilder(BuilderConfig.ID);
    }

    protected IdPayload(final NameBuilder<?> builder) {
        super(builder);

        this.id = builder.name;
    }

    @Override
    protected void fillJson(final JSONObject json) throws JSONException {
        json.put("", this.id);
    }
}
