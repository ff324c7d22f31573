package com.apptimize;

import java.util.TimerTask;

/**
 * Writes the debug record of the current state once a second while the recorder is active.
 */
class AnalyticsTask extends TimerTask {
    @Override
    public void run() {
        Analytics.sendConfig();
    }
}
