package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The subject of a targeting condition: where its value is read from.
 */
abstract class Attribute {
    public abstract Object getValue(ExperimentConfig config);

    public abstract void onMissingValue();

    public abstract void writeTo(JSONObject json) throws JSONException;

    /**
     * False by default; a subclass returns true where its value is compared as a version.
     */
    public boolean usesVersionComparison(ExperimentConfig config) {
        return false;
    }
}
