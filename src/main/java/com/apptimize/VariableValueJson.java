package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One declared dynamic variable and its current value, as the editor is sent it.
 */
class VariableValueJson extends JSONObject {
    VariableValueJson(ReportingChannel channel, ApptimizeVar<?> var, String type, Object value) throws JSONException {
        put("name", VariableAccessor.getName(var));
        put("type", type);
        // JSONObject.put with a null value removes the key, so a null nestedType or value leaves
        // that field out.
        put("nestedType", VariableAccessor.getNestedType(var));
        put("value", value);
    }
}
