/*
 * Makes sure the store manager is loaded, then sets its initialized flag to true, so the flag is
 * set only after the load call returns.
 */
package com.apptimize;

class MarkInitializedTask extends Task {
    final StoreManager storeManager;

    MarkInitializedTask(StoreManager storeManager) {
        this.storeManager = storeManager;
    }

    @Override
    public void run() {
        StoreManager.ensureLoaded(this.storeManager);
        StoreManager.setInitialized(this.storeManager, true);
    }
}
