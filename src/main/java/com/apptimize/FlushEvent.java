/*
 * Defines the flush event: create returns a DefaultBuilder of kind FLUSH, and fillJson adds no
 * fields of its own.
 */
package com.apptimize;

import org.json.JSONObject;

class FlushEvent extends DebugFlags {
    public static BaseBuilder2<?> create() {
        return new DefaultBuilder(BuilderConfig.FLUSH);
    }

    protected FlushEvent(final BaseBuilder2<?> builder) {
        super(builder);
    }

    @Override
    protected void fillJson(final JSONObject json) {
    }
}
