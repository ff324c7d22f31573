/*
 * Lists two outcomes, MATCH and NO_MATCH, with no data attached.
 */
package com.apptimize;

enum ForceState {
    MATCH,
    NO_MATCH
}
