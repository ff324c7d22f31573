package com.apptimize;

class SchedulerTask extends Task {
    final Task runnable;
    final ActivityTracker2 tracker;

    SchedulerTask(ActivityTracker2 schedulerTask, Task runnable) {
        this.tracker = schedulerTask;
        this.runnable = runnable;
    }

    @Override
    public void run() {
        this.tracker.runTask(this.runnable);
    }
}
