/*
 * Lifecycle phases of an activity, from not started to stopped.
 */
package com.apptimize;

enum ActivityState {
    NOT_STARTED,
    STARTED,
    STOPPING,
    STOPPED
}
