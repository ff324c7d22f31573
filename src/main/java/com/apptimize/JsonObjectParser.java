/*
 * Parses stored text into a JSONObject; malformed text throws JSONException.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

final class JsonObjectParser implements Parser<JSONObject> {
    @Override
    public JSONObject parse(final String value) throws JSONException {
        return new JSONObject(value);
    }
}
