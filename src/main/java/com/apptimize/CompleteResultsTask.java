/*
 * Applies server results to the session state, then runs the completion callback. That callback
 * must be non-null, since it is called unconditionally and only after the results are applied.
 */
package com.apptimize;

class CompleteResultsTask extends Task {

    final SessionState sessionState;
    final ExperimentResults results;
    final Task completionCallback;

    CompleteResultsTask(SessionState sessionState, ExperimentResults results, Task completionCallback) {
        this.sessionState = sessionState;
        this.results = results;
        this.completionCallback = completionCallback;
    }

    @Override
    public void run() {
        SessionState.applyServerResponse(sessionState, results);

        completionCallback.run();
    }
}
