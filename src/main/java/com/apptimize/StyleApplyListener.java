/*
 * On an activity callback, applies the task's saved styles only when the tracker's current style
 * version still equals the version the task captured. A mismatch returns early, so styles tied to
 * an outdated version never overwrite current ones. On a match, the styles are stored first, so
 * each tracker's updateConfig sees them.
 */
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
                styleApplyTask.tracker.changes.getStyleVersion(),
                styleApplyTask.styleVersion)) {
            return;
        }

        styleApplyTask.tracker.changes.setStyles(styleApplyTask.styles);
        for (ViewTracker2 tracker : styleApplyTask.tracker.getAllTrackers()) {
            tracker.updateConfig(styleApplyTask.tracker.changes);
            if (state != 0) {
                break;
            }
        }
    }
}
