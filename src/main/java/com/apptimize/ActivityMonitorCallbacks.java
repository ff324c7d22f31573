package com.apptimize;

/**
 * What the activity monitor's callbacks report to.
 */
class ActivityMonitorCallbacks {
    final ActivityMonitor monitor;

    ActivityMonitorCallbacks(ActivityMonitor monitor) {
        this.monitor = monitor;
    }
}
