/*
 * A task that, when run, calls completeStop on the given ActivityStateTracker.
 */
package com.apptimize;

class TimerCallback extends Task {
    final ActivityStateTracker tracker;

    TimerCallback(ActivityStateTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void run() {
        tracker.completeStop();
    }
}
