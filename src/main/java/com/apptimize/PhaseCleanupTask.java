/*
 * Makes sure the store manager is initialized, then runs its cleanupStale step, in that order.
 */
package com.apptimize;

class PhaseCleanupTask extends Task {
    final StoreManager manager;
    @Override
    public void run() {
        manager.ensureInitialized();
        manager.cleanupStale();
    }

    PhaseCleanupTask(final StoreManager manager) {
        this.manager = manager;
    }
}
