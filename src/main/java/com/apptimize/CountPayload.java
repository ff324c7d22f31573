/*
 * Debug payload carrying one integer count, copied from its builder at construction and written
 * into the JSON by fillJson.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class CountPayload extends DebugFlags {
    private int count;

    public static CountSpec<?> create() {
        return new CountSpecBuilder(BuilderConfig.COUNT);
    }

    protected CountPayload(final CountSpec<?> builder) {
        super(builder);

        this.count = builder.count;
    }

    @Override
    protected void fillJson(final JSONObject json) throws JSONException {
        json.put("", this.count);
    }

    /**
     * writeExtras adds nothing, so the count is the only field this class writes.
     */
    @Override
    protected void writeExtras(JSONObject json) {
    }
}
