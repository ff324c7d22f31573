package com.apptimize;

import android.app.Activity;

/**
 * Work that needs the current activity; ActivityTracker2 runs it on the main thread.
 */
abstract class ActivityCallback {
    /**
     * The callback receives the activity that is current when it runs.
     */
    public abstract void onActivity(Activity activity);
}
