/*
 * Forwards pause, resume and destroy events of an activity to the ViewTracker3 it was made with;
 * the other ActivityListener callbacks are not overridden here.
 */
package com.apptimize;

import android.app.Activity;

class HookCallback implements ActivityListener {
    final ViewTracker3 tracker;

    HookCallback(ViewTracker3 tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        tracker.onActivityPaused(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        tracker.onActivityResumed(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        tracker.onActivityDestroyed(activity);
    }
}
