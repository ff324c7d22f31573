package com.apptimize;

import org.json.JSONObject;

class NamePayload extends DebugFlags {
    private final String name;

    public static NamedBuilder<?> create() {
        return new BatchEventBuilder(BuilderConfig.NAME);
    }

    protected NamePayload(final NamedBuilder<?> builder) {
        super(builder);

        this.name = builder.name;
    }

    @Override
    protected void fillJson(final JSONObject json) {
        json.put("", this.name);
    }
}
