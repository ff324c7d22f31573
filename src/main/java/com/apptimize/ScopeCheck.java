/*
 * Reads the named user attribute from the config as the condition subject, returning null when the
 * attribute is absent. A missing value is logged verbosely with the name, and writeTo stores the
 * name in the JSON.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A condition subject that reads a user attribute.
 */
class ScopeCheck extends Attribute {
    private final String name;

    ScopeCheck(String name) {
        this.name = name;
    }

    @Override
    public Object getValue(ExperimentConfig config) {
        return config.getUserAttributes().get(name);
    }

    @Override
    public void onMissingValue() {
        Logger.logReleaseVerbose(KeySource.TAG, name);
    }

    @Override
    public void writeTo(JSONObject json) throws JSONException {
        json.put(KeySource.STRINGS[37], name);
    }
}
