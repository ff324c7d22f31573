/*
 * A condition attribute whose value is always the config's list of remote settings dictionaries,
 * whatever its name; the name is used only for logging a missing value and for writing itself to
 * JSON.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A condition subject that reads the list of remote settings dictionaries.
 */
class ListCheck extends Attribute {
    private final String name;

    ListCheck(String name) {
        this.name = name;
    }

    @Override
    public Object getValue(ExperimentConfig config) {
        return config.getRemoteSettings();
    }

    @Override
    public void onMissingValue() {
        Logger.logReleaseVerbose(KeySource.TAG, name);
    }

    @Override
    public void writeTo(JSONObject json) throws JSONException {
        json.put(KeySource.STRINGS[33], name);
    }
}
