/*
 * Captures a screen when run by passing its stored tracker and activity to
 * ActivityTracker.captureScreen. Both values are fixed at construction.
 */
package com.apptimize;

import android.app.Activity;

class ActivityAccessTask extends Task {
    final Activity activity;
    final ActivityTracker tracker;

    ActivityAccessTask(ActivityTracker tracker, Activity activity) {
        this.tracker = tracker;
        this.activity = activity;
    }

    @Override
    public void run() {
        ActivityTracker.captureScreen(this.tracker, this.activity);
    }
}
