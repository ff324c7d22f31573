package com.apptimize;

/**
 * Hook on an adapter view's setAdapter method; lets the tracker watch the new adapter.
 */
class AdapterHook {
    final AdapterViewTracker tracker;

    AdapterHook(AdapterViewTracker tracker) {
        this.tracker = tracker;
    }
}
