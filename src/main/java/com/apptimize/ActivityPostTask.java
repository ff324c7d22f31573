package com.apptimize;

import android.app.Activity;

class ActivityPostTask extends Task {
    final Activity expectedActivity;
    final ActivityTracker2 tracker;

    ActivityPostTask(ActivityTracker2 activityPostTask, Activity expectedActivity) {
        this.tracker = activityPostTask;
        this.expectedActivity = expectedActivity;
    }

    @Override
    public void run() {
        Dispatcher.post(ActivityTracker2.handler, new ActivityExpectTask(this));
    }
}
