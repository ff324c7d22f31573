package com.apptimize;

class SchedulerPostTask extends Task {
    final ActivityTracker2 scheduler;
    final ActivityTracker tracker;

    SchedulerPostTask(ActivityTracker activityTracker, ActivityTracker2 activityTracker2) {
        this.tracker = activityTracker;
        this.scheduler = activityTracker2;
    }

    @Override
    public void run() {
        this.scheduler.enqueue(new SchedulerPostCallback(this));
    }
}
