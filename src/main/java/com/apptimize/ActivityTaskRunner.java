/*
 * Runs a stored ActivityCallback against a fixed activity. The call is bracketed by begin and end
 * notifications to the global EventTracker whenever one is set.
 */
package com.apptimize;

import android.app.Activity;

class ActivityTaskRunner extends Task {
    final ActivityCallback taskToRun;
    final ActivityTracker2 tracker;
    final Activity expectedActivity;

    ActivityTaskRunner(ActivityTracker2 tracker, ActivityCallback taskToRun, Activity expectedActivity) {
        this.tracker = tracker;
        this.taskToRun = taskToRun;
        this.expectedActivity = expectedActivity;
    }

    @Override
    public void run() {
        try {
            if (EventTracker.tracker != null) {
                EventTracker.tracker.beginTask(taskToRun);
            }
            taskToRun.onActivity(expectedActivity);
        } finally {
            if (EventTracker.tracker != null) {
                EventTracker.tracker.endTask();
            }
        }
    }
}
