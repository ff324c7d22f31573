/*
 * For a newly added view, queues pending items on the tracker's session and then initializes the
 * view. In a tracked activity, the items are the descriptors of a root tracker built for the view,
 * and that root is passed on. Otherwise the activity's view hooks are queued and initialize gets
 * null.
 */
package com.apptimize;

import android.app.Activity;
import android.view.View;

class ViewAddedTask extends ActivityCallback {
    final ViewTracker3 tracker;
    final ValueHolder holder;
    final View view;

    ViewAddedTask(ViewTracker3 tracker, ValueHolder holder, View view) {
        this.tracker = tracker;
        this.holder = holder;
        this.view = view;
    }

    @Override
    public void onActivity(Activity activity) {
        if (tracker.isTracked(activity)) {
            ViewTracker2 root = tracker.getViewTracker(activity, holder, view);
            tracker.session.addPendingItems(root.getDescriptors());
            tracker.initialize(root, view);
            return;
        }
        tracker.session.addPendingItems(tracker.getViewHooks(activity, holder));
        tracker.initialize(null, view);
    }
}
