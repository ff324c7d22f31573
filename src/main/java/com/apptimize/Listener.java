package com.apptimize;

/**
 * Told which page position an object (a pager page) has been given.
 */
interface Listener {
    /**
     * position is the page index that the item was given.
     */
    void onEntry(Object item, int position);
}
