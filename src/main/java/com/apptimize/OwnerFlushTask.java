/*
 * A Task whose run does nothing but call reset on the given ViewTracker3.
 */
package com.apptimize;

class OwnerFlushTask extends Task {
    final ViewTracker3 tracker;

    OwnerFlushTask(final ViewTracker3 tracker) {
        this.tracker = tracker;
    }

    @Override
    public void run() {
        tracker.reset();
    }
}
