/*
 * Forwards each activity handed to this callback to the shared ActivityTracker as a creation
 * event, and does nothing else.
 */
package com.apptimize;

import android.app.Activity;

class ActivityCreateListener extends ActivityCallback {
    final ActivityTracker activityTracker;

    ActivityCreateListener(ActivityTracker activityTracker) {
        this.activityTracker = activityTracker;
    }

    @Override
    public void onActivity(Activity activity) {
        activityTracker.activityCreated(activity);
    }
}
