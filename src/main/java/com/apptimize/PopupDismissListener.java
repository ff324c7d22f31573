/*
 * On an activity callback, removes the popup's entry from the tracker's view cache and then
 * refreshes the screen, so the refresh runs without that entry.
 */
package com.apptimize;

import android.app.Activity;

class PopupDismissListener extends ActivityCallback {
    final ValueHolder popup;
    final ViewTracker3 viewTracker;

    PopupDismissListener(ViewTracker3 viewTracker, ValueHolder popup) {
        this.viewTracker = viewTracker;
        this.popup = popup;
    }

    @Override
    public void onActivity(Activity activity) {
        viewTracker.viewCache.remove(popup);
        viewTracker.refreshScreen();
    }
}
