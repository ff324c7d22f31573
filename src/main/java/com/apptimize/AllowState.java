/*
 * Two-valued result saying whether something matched or not.
 */
package com.apptimize;

enum AllowState {
    MATCH,
    NO_MATCH
}
