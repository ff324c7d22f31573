/*
 * Debug payload carrying a single name from its builder into the JSON; create returns a
 * BatchEventBuilder set up with the NAME config.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class NamePayload extends DebugFlags {
    private final String name;

    public static NameSpec<?> create() {
        return new BatchEventBuilder(BuilderConfig.NAME);
    }

    protected NamePayload(final NameSpec<?> builder) {
        super(builder);

        this.name = builder.name;
    }

    @Override
    protected void fillJson(final JSONObject json) throws JSONException {
        json.put("", this.name);
    }
}
