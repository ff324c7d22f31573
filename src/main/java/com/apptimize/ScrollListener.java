/*
 * Forwards every view-tree scroll change to the activity tracker of the given ViewTracker3,
 * reading that field anew on each call.
 */
package com.apptimize;

import android.view.ViewTreeObserver;

/*package*/ class ScrollListener implements ViewTreeObserver.OnScrollChangedListener {

    final ViewTracker3 viewTracker;


    /*package*/ ScrollListener(ViewTracker3 viewTracker) {
        this.viewTracker = viewTracker;
    }


    @Override
    public
    void onScrollChanged() {
        viewTracker.activityTracker.onScrollChanged();
    }
}
