/*
 * Names four lifecycle phases: none, launched, resumed and stopped.
 */
package com.apptimize;

enum Phase {
    NONE,
    LAUNCHED,
    RESUMED,
    STOPPED
}
