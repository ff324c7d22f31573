/*
 * Relays each onScheduled notice to the tracker as a refresh request, passing false.
 */
package com.apptimize;

class SessionListener implements SourceListener {
    final ViewTracker3 tracker;

    SessionListener(ViewTracker3 tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onScheduled() {
        tracker.scheduleRefresh(false);
    }
}
