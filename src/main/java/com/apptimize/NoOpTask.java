package com.apptimize;

class NoOpTask extends Task {
    final SessionState sessionState;
    @Override
    public void run() {
    }

    NoOpTask(final SessionState sessionState) {
        this.sessionState = sessionState;
    }
}
