/*
 * Runs the wrapped runnable by passing it to the tracker's runTask, with no work of its own.
 */
package com.apptimize;

class SchedulerTask extends Task {
    final Task runnable;
    final ActivityTracker2 tracker;

    SchedulerTask(ActivityTracker2 tracker, Task runnable) {
        this.tracker = tracker;
        this.runnable = runnable;
    }

    @Override
    public void run() {
        this.tracker.runTask(this.runnable);
    }
}
