/*
 * Debug payload carrying a start time and an end time from its builder; fillJson writes both into
 * the JSON, and writeExtras adds nothing.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class TimingPayload extends DebugFlags {
    private long startTime;
    private long endTime;

    public static SimpleBuilder<?> create() {
        return new SimpleEventBuilder(BuilderConfig.TIMING);
    }

    protected TimingPayload(final SimpleBuilder<?> builder) {
        super(builder);

        this.startTime = builder.startTime;
        this.endTime = builder.endTime;
    }

    @Override
    protected void fillJson(final JSONObject json) throws JSONException {
        json.put("", this.startTime);
        json.put("", this.endTime);
    }

    @Override
    protected void writeExtras(JSONObject json) {
    }
}
