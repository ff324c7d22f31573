package com.apptimize;

/**
 * Refreshes the activity tracker once the scheduler's queue reaches it.
 */
class SchedulerPostCallback extends Task {
    final SchedulerPostTask task;

    SchedulerPostCallback(SchedulerPostTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // The refresh runs when the queue reaches this task, not when it is posted.
        task.tracker.refresh();
    }
}
