/*
 * Two-valued state: blocked or not blocked.
 */
package com.apptimize;

enum BlockState {
    BLOCKED,
    NOT_BLOCKED
}
