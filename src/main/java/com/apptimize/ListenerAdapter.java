/*
 * Forwards activity start, pause, resume and stop events to an ActivityStateTracker. A pause
 * starts tracking the activity as paused, and a resume stops that tracking.
 */
package com.apptimize;

import android.app.Activity;

class ListenerAdapter implements ActivityListener {
    final ActivityStateTracker tracker;

    ListenerAdapter(ActivityStateTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        tracker.onActivityStarted(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        tracker.trackPausedActivity(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        tracker.untrackPausedActivity(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        tracker.onActivityStopped(activity);
    }
}
