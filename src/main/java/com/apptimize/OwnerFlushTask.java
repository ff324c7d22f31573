package com.apptimize;

class OwnerFlushTask extends Task {
    final ViewTracker3 tracker;

    OwnerFlushTask(final ViewTracker3 tracker0) {
        tracker = tracker0;
    }

    @Override
    public void run() {
        tracker.reset();
    }
}
