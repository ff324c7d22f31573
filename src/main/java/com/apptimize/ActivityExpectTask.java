/*
 * When run, the task passes the tracker and expected activity held by its ActivityPostTask to
 * ActivityTracker2.expectActivity, reading both fields at that moment rather than at construction.
 */
package com.apptimize;

class ActivityExpectTask extends Task {
    final ActivityPostTask activityPostTask;

    ActivityExpectTask(ActivityPostTask activityPostTask) {
        this.activityPostTask = activityPostTask;
    }

    @Override
    public void run() {
        ActivityTracker2.expectActivity(this.activityPostTask.tracker, this.activityPostTask.expectedActivity);
    }
}
