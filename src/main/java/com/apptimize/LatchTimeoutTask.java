/*
 * Makes sure the store manager is initialized, then waits at most one second for the latch. The
 * manager's pending latch is cleared only if it still refers to this latch.
 */
package com.apptimize;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

class LatchTimeoutTask extends Task {
    final StoreManager manager;
    final CountDownLatch latch;
    @Override
    public void run() {
        try {
            manager.ensureInitialized();
            latch.await(1L, TimeUnit.SECONDS);
            manager.getPendingLatch().compareAndSet(latch, null);
            return;
        }
        catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }

    LatchTimeoutTask(final StoreManager manager, final CountDownLatch latch) {
        this.manager = manager;
        this.latch = latch;
    }
}
