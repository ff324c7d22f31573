/*
 * Posts a new ActivityExpectTask, built from this task, to ActivityTracker2's static handler
 * through Dispatcher. The posted task can then read this task's tracker and expected activity.
 */
package com.apptimize;

import android.app.Activity;

class ActivityPostTask extends Task {
    final Activity expectedActivity;
    final ActivityTracker2 tracker;

    ActivityPostTask(ActivityTracker2 tracker, Activity expectedActivity) {
        this.tracker = tracker;
        this.expectedActivity = expectedActivity;
    }

    @Override
    public void run() {
        Dispatcher.post(ActivityTracker2.handler, new ActivityExpectTask(this));
    }
}
