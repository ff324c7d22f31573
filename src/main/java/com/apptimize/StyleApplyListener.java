package com.apptimize;

import android.app.Activity;

class StyleApplyListener extends ActivityCallback {
    final StyleApplyTask styleApplyTask;

    StyleApplyListener(StyleApplyTask styleApplyTask) {
        this.styleApplyTask = styleApplyTask;
    }

    @Override
    public void run(Activity activity) {
        int state = ViewTracker3.state;
        if (!MapUtils.equal(
                (Object) styleApplyTask.viewTracker.settings.getStyleVersion(),
                (Object) styleApplyTask.styleVersion)) {
            return;
        }

        styleApplyTask.viewTracker.settings.setStyles(styleApplyTask.styles);
        for (ViewTracker2 tracker : styleApplyTask.viewTracker.getAllTrackers()) {
            tracker.updateConfig(styleApplyTask.viewTracker.settings);
            if (state != 0) {
                break;
            }
        }
    }
}
