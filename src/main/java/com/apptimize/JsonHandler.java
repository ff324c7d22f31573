package com.apptimize;

import org.json.JSONObject;

/**
 * An observer that gets updates for JSON values
 */
public interface JsonHandler {
    void handle(JSONObject json);
    void onStart();
    void onStop();
}
