/*
 * On run, asks the session state to schedule a state refresh.
 */
package com.apptimize;

class RefreshTask extends Task {
    final SessionState sessionState;

    RefreshTask(SessionState sessionState) {
        this.sessionState = sessionState;
    }

    @Override
    public void run() {
        this.sessionState.scheduleStateRefresh();
    }
}
