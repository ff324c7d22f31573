/*
 * Parses stored text into a JSONArray; malformed text throws JSONException.
 */
package com.apptimize;

import org.json.JSONArray;
import org.json.JSONException;

final class JsonArrayParser implements Parser<JSONArray> {
    @Override
    public JSONArray parse(final String value) throws JSONException {
        return new JSONArray(value);
    }
}
