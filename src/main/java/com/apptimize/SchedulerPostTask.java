/*
 * When run, enqueues a SchedulerPostCallback wrapping this task on the ActivityTracker2 scheduler.
 * The callback can read this task's tracker and scheduler fields.
 */
package com.apptimize;

class SchedulerPostTask extends Task {
    final ActivityTracker2 scheduler;
    final ActivityTracker tracker;

    SchedulerPostTask(ActivityTracker tracker, ActivityTracker2 scheduler) {
        this.tracker = tracker;
        this.scheduler = scheduler;
    }

    @Override
    public void run() {
        this.scheduler.enqueue(new SchedulerPostCallback(this));
    }
}
