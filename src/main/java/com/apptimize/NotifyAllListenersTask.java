/*
 * On run, queues a NotifyListenersTask through the dispatcher; that task reaches the sync
 * manager's observers through this object.
 */
package com.apptimize;

class NotifyAllListenersTask extends Task {
    final ApptimizeSyncManager syncManager;

    NotifyAllListenersTask(final ApptimizeSyncManager syncManager) {
        this.syncManager = syncManager;
    }

    @Override
    public void run() {
        Dispatcher.dispatch(ApptimizeSyncManager.logTag, new NotifyListenersTask(this));
    }
}
