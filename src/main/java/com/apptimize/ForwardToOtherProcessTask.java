/*
 * Carries a from and a to experiment state plus the originating listener. On run it queues a
 * NotifyListenersTask2 through the dispatcher, which receives this task and can read those fields
 * when it runs.
 */
package com.apptimize;

class ForwardToOtherProcessTask extends Task {

    final ApptimizeSyncManager syncManager;
    final ExperimentState from;
    final ExperimentState to;
    final OtherProcessListener origin;

    ForwardToOtherProcessTask(ApptimizeSyncManager syncManager, ExperimentState from, ExperimentState to, OtherProcessListener origin) {
        this.syncManager= syncManager;
        this.from = from;
        this.to = to;
        this.origin = origin;
    }

    @Override
    public void run() {
        Dispatcher.dispatch(ApptimizeSyncManager.logTag, new NotifyListenersTask2(this));
    }
}
