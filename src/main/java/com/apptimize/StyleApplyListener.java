package com.apptimize;

import android.app.Activity;

class StyleApplyListener extends ActivityCallback {
    final StyleApplyTask styleApplyTask;

    StyleApplyListener(StyleApplyTask styleApplyTask) {
        this.styleApplyTask = styleApplyTask;
    }

    @Override
    public void onActivity(Activity activity) {
        int state = ViewTracker3.instanceCount;
        if (!MapUtils.valuesEqual(
                (Object) styleApplyTask.tracker.settings.getStyleVersion(),
                (Object) styleApplyTask.styleVersion)) {
            return;
        }

        styleApplyTask.tracker.settings.setStyles(styleApplyTask.styles);
        for (ViewTracker2 tracker : styleApplyTask.tracker.getAllTrackers()) {
            tracker.updateConfig(styleApplyTask.tracker.settings);
            if (state != 0) {
                break;
            }
        }
    }
}
