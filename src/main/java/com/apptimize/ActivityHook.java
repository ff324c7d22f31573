package com.apptimize;

/**
 * A source of app foreground and background transitions.
 */
public interface ActivityHook {
    void addListener(ActivityCallbacks listener);
}
