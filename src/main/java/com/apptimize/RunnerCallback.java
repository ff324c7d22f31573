/*
 * Forwards each ResultsListener event to its SessionState. Results go to refreshExperiments, and a
 * plain change schedules a state refresh. A state transition reconciles enrollments between the
 * two states, ignoring the origin it is given.
 */
package com.apptimize;

/** Hands the sync manager's results and state changes to the session. */
class RunnerCallback implements ResultsListener {
    final SessionState sessionState;

    RunnerCallback(SessionState sessionState) {
        this.sessionState = sessionState;
    }

    @Override
    public void onResults(boolean hasPendingState, ExperimentResults results) {
        SessionState.refreshExperiments(sessionState, hasPendingState, results);
    }

    @Override
    public void onChanged() {
        sessionState.scheduleStateRefresh();
    }

    @Override
    public void onChanged(ExperimentState from, ExperimentState to, OtherProcessListener origin) {
        SessionState.reconcileEnrollments(sessionState, from, to);
    }
}
