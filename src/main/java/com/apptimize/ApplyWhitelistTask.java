/*
 * Loads the store manager's data if needed, then applies the given whitelist set to it, so the
 * whitelist is applied only after the load call returns.
 */
package com.apptimize;

import java.util.Set;

class ApplyWhitelistTask extends Task {

    final StoreManager storeManager;
    final Set whitelist;

    ApplyWhitelistTask(StoreManager storeManager, Set whitelist) {
        this.storeManager = storeManager;
        this.whitelist = whitelist;
    }

    @Override
    public void run() {
        StoreManager.ensureLoaded(this.storeManager);
        StoreManager.applyWhitelist(this.storeManager, this.whitelist);
    }
}
