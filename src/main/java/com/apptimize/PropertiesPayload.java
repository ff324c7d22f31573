/*
 * Debug payload with a name and a map of properties, both taken from the builder and written into
 * the JSON by fillJson.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class PropertiesPayload extends DebugFlags {
    private final String name;
    private final Map<String, Object> properties;

    public static Spec<?> create() {
        return new PropertiesSpec(BuilderConfig.PROPERTIES);
    }

    protected PropertiesPayload(final Spec<?> builder) {
        super(builder);

        this.name = builder.name;
        // The map is copied into a new HashMap and wrapped read-only, so later changes to the
        // builder's map do not reach this payload; the value objects themselves are shared.
        this.properties = Collections.unmodifiableMap(new HashMap<String, Object>(builder.properties));
    }

    @Override
    protected void fillJson(final JSONObject json) throws JSONException {
        json.put("", this.name);
        json.put("", new JSONObject(this.properties));
    }
}
