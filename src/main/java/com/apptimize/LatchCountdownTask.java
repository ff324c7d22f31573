/*
 * Releases one count of the latch while holding the store manager's lock, so the release is
 * ordered with other code synchronized on that lock.
 */
package com.apptimize;

import java.util.concurrent.CountDownLatch;

class LatchCountdownTask extends Task {
    final StoreManager manager;
    final CountDownLatch latch;
    @Override
    public void run() {
        synchronized (manager.getLock()) {
            latch.countDown();
        }
    }

    LatchCountdownTask(final StoreManager manager, final CountDownLatch latch) {
        this.manager = manager;
        this.latch = latch;
    }
}
