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
            ViewTracker2 worker = tracker.getViewTracker(activity, holder, view);
            tracker.callbacks.addPendingItems(worker.getDescriptors());
            tracker.initialize(worker, view);
            return;
        }
        tracker.callbacks.addPendingItems(tracker.getViewHooks(activity, holder));
        tracker.initialize(null, view);
    }
}
