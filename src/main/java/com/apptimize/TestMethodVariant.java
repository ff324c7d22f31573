package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The variant of a code-block test: it names the method of the ApptimizeTest to run.
 */
class TestMethodVariant extends Variant {
    private final String methodName;

    TestMethodVariant(String key, String methodName, boolean useDefault, String type, Object value) {
        super(key, type, value, useDefault);
        this.methodName = methodName;
    }

    TestMethodVariant(JSONObject json) throws JSONException {
        super(json);
        // getString throws JSONException when methodName is absent, so such a variant fails to
        // load rather than loading with null.
        this.methodName = json.getString("methodName");
    }

    @Override
    public JSONObject toJson() throws JSONException {
        // Writes methodName next to the base fields, where the JSON constructor reads it back.
        return super.toJson().put("methodName", methodName);
    }

    String getMethodName() {
        return methodName;
    }
}
