package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** The value of a key that a finished test chose as its winner. */
public class WinnerVariant extends Variant {
    WinnerVariant(JSONObject json) throws JSONException {
        super(json);
    }
}
