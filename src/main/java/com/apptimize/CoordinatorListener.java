package com.apptimize;

/** Passes a change of the count of work in progress to the session. */
public class CoordinatorListener {
    final SessionState sessionState;

    CoordinatorListener(SessionState sessionState) {
        this.sessionState = sessionState;
    }

    public void onCountChanged(Integer delta) {
        SessionState.adjustPendingCount(sessionState, delta);
    }
}
