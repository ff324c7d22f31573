package com.apptimize;

/** Observer of the sync manager's results and state changes. */
public interface ResultsListener {
    void onResults(boolean hasPendingState, ExperimentResults results);

    void onChanged();

    /**
     * Gives the state before and after the change, and where the change came from.
     */
    void onChanged(ExperimentState from, ExperimentState to, OtherProcessListener origin);
}
