package com.apptimize;

/**
 * When a preparation step runs its continuation: only after success, or in any case.
 */
enum CallbackExecution {
    ON_SUCCESS,
    ALWAYS
}
