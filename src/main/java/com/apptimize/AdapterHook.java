package com.apptimize;

/**
 * Hook on an adapter view's setAdapter method; lets the tracker watch the new adapter.
 */
class AdapterHook {
    AdapterHook(AdapterViewTracker tracker) {
    }
}
