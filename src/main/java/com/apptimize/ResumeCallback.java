/*
 * Forwards each activity callback to the parent's monitor through handleActivity.
 */
package com.apptimize;

import android.app.Activity;

class ResumeCallback extends ActivityCallback {
    final ActivityMonitorCallbacks parent;

    ResumeCallback(final ActivityMonitorCallbacks parent) {
        this.parent = parent;
    }

    @Override
    public void onActivity(final Activity activity) {
        this.parent.monitor.handleActivity(activity);
    }
}
