package com.apptimize;

/**
 * How a metadata request ended.
 */
enum FetchStatus {
    SUCCESS,
    ERROR_RESPONSE,
    NO_RESPONSE,
    FAILURE
}
