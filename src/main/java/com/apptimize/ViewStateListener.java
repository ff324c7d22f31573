package com.apptimize;

import android.view.View;

class ViewStateListener {
    final ViewTracker3 tracker;

    private ViewStateListener(ViewTracker3 tracker) {
        this.tracker = tracker;
    }

    void onViewAdded(ValueHolder holder, View view) {
        tracker.onViewAdded(holder, view);
    }

    void onViewRemoved(ValueHolder holder) {
        tracker.onViewRemoved(holder);
    }

    ViewStateListener(ViewTracker3 tracker, ApplyChangesTask marker) {
        this(tracker);
    }
}
