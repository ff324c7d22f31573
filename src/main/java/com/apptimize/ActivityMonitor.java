package com.apptimize;

import android.app.Activity;

/**
 * Follows the app's activities for the editor capture: a created activity is a new screen, and a
 * started one is captured once it is the current activity.
 */
class ActivityMonitor {
    final ActivityTracker tracker;
    private final ActivityTracker2 scheduler;
    private final ActivityMonitorCallbacks callbacks = new ActivityMonitorCallbacks(this);

    ActivityMonitor(HookSource source, ActivityTracker tracker, ActivityTracker2 scheduler) {
        this.tracker = tracker;
        this.scheduler = scheduler;
        source.addListener(new ActivityLifecycleAdapter(this));
    }

    void handleActivityCreated(Activity activity) {
        tracker.activityCreated(activity);
    }

    /**
     * The capture is not taken here. The posted callback waits until the scheduler has a current
     * activity.
     */
    void handleActivityStarted(Activity activity) {
        scheduler.post(new ResumeCallback(callbacks));
    }

    /**
     * This captures through refresh, which does nothing while the editor is not connected.
     */
    void handleActivity(Activity activity) {
        tracker.refresh();
    }
}
