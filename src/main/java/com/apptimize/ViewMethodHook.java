package com.apptimize;

/**
 * Hook on an adapter view's layout methods; refreshes the changes on the item views it lays out.
 */
class ViewMethodHook {
    ViewMethodHook(AdapterViewTracker tracker) {
    }
}
