/*
 * Routes each activity callback to the view tracker. A tracked activity queues its state's
 * descriptors and initializes with that state. An untracked activity, or a tracked one while
 * instanceCount is nonzero, queues the activity's hooks and initializes with no state.
 */
package com.apptimize;

import android.app.Activity;

class ActivityTrackingCallback extends ActivityCallback {
    final ViewTracker3 tracker;

    ActivityTrackingCallback(final ViewTracker3 tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onActivity(final Activity activity) {
        if (this.tracker.isTracked(activity)) {
            ReflectionGuard.onTrackedActivity();

            this.tracker.session.addPendingItems(
                this.tracker.getActivityState(activity)
                    .getDescriptors());

            this.tracker.initialize(
                this.tracker.getActivityState(activity),
                ViewHelper.fromActivity(activity));

            // With instanceCount zero the tracked path ends here; otherwise control falls through,
            // so the untracked path also runs for the same activity.
            if (ViewTracker3.instanceCount == 0) {
                return;
            }
        }

        ReflectionGuard.onUntrackedActivity();

        this.tracker.session.addPendingItems(
            this.tracker.getActivityHooks(activity));

        this.tracker.initialize(
            null,
            ViewHelper.fromActivity(activity));
    }
}
