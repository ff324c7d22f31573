package com.apptimize;

import java.util.List;

class StyleApplyTask extends Task {
    final List styles;
    final Integer styleVersion;
    final ViewTracker3 tracker;

    StyleApplyTask(final ViewTracker3 tracker0, final Integer n, final List list) {
        tracker = tracker0;
        styleVersion = n;
        styles = list;
    }

    @Override
    public void run() {
        tracker.scheduler.schedule(new StyleApplyListener(this));
    }
}
