/*
 * Hands result notification to the dispatcher. Run queues a NotifyResultsListenersTask that reads
 * this task's sync manager and new results when it later runs.
 */
package com.apptimize;

class DispatchResultsTask extends Task {
    final ApptimizeSyncManager syncManager;
    final ExperimentResults newResults;

    DispatchResultsTask(ApptimizeSyncManager syncManager, ExperimentResults newResults) {
        this.syncManager = syncManager;
        this.newResults = newResults;
    }

    @Override
    public void run() {
        Dispatcher.dispatch(ApptimizeSyncManager.logTag, new NotifyResultsListenersTask(this));
    }
}
