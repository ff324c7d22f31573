/*
 * Carries a style version and style list for a ViewTracker3; running it only schedules a
 * StyleApplyListener built from this task on the tracker's scheduler, which holds the task's
 * fields for later use.
 */
package com.apptimize;

import java.util.List;

class StyleApplyTask extends Task {
    final List styles;
    final Integer styleVersion;
    final ViewTracker3 tracker;

    StyleApplyTask(final ViewTracker3 tracker, final Integer styleVersion, final List styles) {
        this.tracker = tracker;
        this.styleVersion = styleVersion;
        this.styles = styles;
    }

    @Override
    public void run() {
        tracker.scheduler.schedule(new StyleApplyListener(this));
    }
}
