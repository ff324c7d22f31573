package com.apptimize;

import org.json.JSONException;

/**
 * Reads a stored text back into a value.
 */
interface Parser<T> {
    /**
     * The JSON implementations throw JSONException for malformed text.
     */
    T parse(String text) throws JSONException;
}
