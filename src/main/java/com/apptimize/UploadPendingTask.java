package com.apptimize;

/** Uploads the session's pending results and events. */
class UploadPendingTask extends Task {
    final SessionState sessionState;

    UploadPendingTask(SessionState sessionState) {
        this.sessionState = sessionState;
    }

    @Override
    public void run() {
        sessionState.uploadPendingData();
    }
}
