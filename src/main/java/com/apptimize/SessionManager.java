package com.apptimize;

/**
 * Holds whether the session has been released.
 */
class SessionManager {
    static final String TAG = SessionManager.class.getSimpleName();

    /**
     * The body is empty, so calling this changes no state.
     */
    static void updateState(SessionManager manager, boolean released) {
    }
}
