package com.apptimize;

/** Evaluates the stored experiment state at start. */
class InitialSyncTask extends Task {
    final SessionState sessionState;

    InitialSyncTask(SessionState sessionState) {
        this.sessionState = sessionState;
    }

    @Override
    public void run() {
        sessionState.scheduleStateRefresh();
    }
}
