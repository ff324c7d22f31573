package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class PropertiesPayload extends DebugFlags {
    private final String key;
    private final Map<String, Object> properties;

    public static Spec<?> create() {
        return new PropertiesSpec(BuilderConfig.PROPERTIES);
    }

    protected PropertiesPayload(final Spec<?> builder) {
        super(builder);

        this.key = builder.key;
        this.properties = Collections.unmodifiableMap(new HashMap<String, Object>(builder.properties));
    }

    @Override
    protected void fillJson(final JSONObject json) throws JSONException {
        json.put("", this.key);
        json.put("", new JSONObject(this.properties));
    }
}
