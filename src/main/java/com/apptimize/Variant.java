/*
 * Holds a key, type, value and use-default flag, and converts them to and from JSON. Subclasses
 * add fields by extending both toJson and the JSON constructor.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** The value (or code path) that an experiment gives to a key: a dynamic variable, a code-block test. */
public class Variant extends BuildFlags {
    private final String key;
    private final String type;
    private final Object value;
    private final boolean useDefault;

    public Variant(String key, String type, Object value, boolean useDefault) {
        this.key = key;
        this.type = type;
        this.value = value;
        this.useDefault = useDefault;
    }

    Variant(JSONObject json) throws JSONException {
        // key and type are required, so getString throws JSONException when either is missing. A
        // missing value becomes null and a missing useDefault becomes false.
        this(json.getString("key"), json.getString("type"), json.opt("value"), json.optBoolean("useDefault"));
    }

    public String getKey() {
        return key;
    }

    public String getType() {
        return type;
    }

    public Object getValue() {
        return value;
    }

    public boolean useDefaultValue() {
        return useDefault;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // kind is the runtime class's simple name, for example TestMethodVariant, so the output
        // tells the subclasses apart.
        json.put("kind", getClass().getSimpleName());
        json.put("key", key);
        json.put("type", type);
        // For org.json, putting a null value removes the key, so a null value leaves no value
        // entry in the output.
        json.put("value", value);
        json.put("useDefault", useDefault);
        return json;
    }
}
