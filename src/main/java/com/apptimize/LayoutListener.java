/*
 * Reports each global layout pass of the observed view tree to the tracker's activity tracker as a
 * scroll change.
 */
package com.apptimize;

import android.view.ViewTreeObserver;

class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ViewTracker3 viewTracker;

    LayoutListener(ViewTracker3 viewTracker) {
        this.viewTracker = viewTracker;
    }

    @Override
    public void onGlobalLayout() {
        viewTracker.activityTracker.onScrollChanged();
    }
}
