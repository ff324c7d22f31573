package com.apptimize;

import android.app.Activity;

import org.json.JSONObject;

/**
 * Applies a style configuration from the editor to the current activity.
 */
class ConfigApplyCallback extends ActivityCallback {
    final ViewTracker3 tracker;
    final JSONObject config;

    ConfigApplyCallback(ViewTracker3 tracker, JSONObject config) {
        this.tracker = tracker;
        this.config = config;
    }

    @Override
    public void onActivity(Activity activity) {
        tracker.applyConfig(activity, config);
    }
}
