/*
 * Forwards each activity handed to this callback to the shared ActivityTracker as a resume event,
 * and does nothing else.
 */
package com.apptimize;

import android.app.Activity;

class ActivityResumeListener extends ActivityCallback {
    final ActivityTracker activityTracker;

    ActivityResumeListener(ActivityTracker activityTracker) {
        this.activityTracker = activityTracker;
    }

    @Override
    public void onActivity(Activity activity) {
        activityTracker.activityResumed(activity);
    }
}
