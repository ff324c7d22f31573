/*
 * Runs the stored task whenever an activity callback fires. When the global EventTracker is set,
 * the run is wrapped in beginTask and endTask.
 */
package com.apptimize;

import android.app.Activity;

class RunnableCallback extends ActivityCallback {
    final ActivityTracker2 tracker;
    final Task runnable;

    RunnableCallback(final ActivityTracker2 tracker, final Task runnable) {
        this.tracker = tracker;
        this.runnable = runnable;
    }

    @Override
    public void onActivity(final Activity activity) {
        try {
            if (EventTracker.tracker != null) {
                EventTracker.tracker.beginTask(this.runnable);
            }

            this.runnable.run();
        }
        finally {
            if (EventTracker.tracker != null) {
                EventTracker.tracker.endTask();
            }
        }
    }
}
