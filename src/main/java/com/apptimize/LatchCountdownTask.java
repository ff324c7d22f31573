package com.apptimize;

import java.util.concurrent.CountDownLatch;

class LatchCountdownTask extends Task {
    final /* synthetic */ StoreManager manager;
    final /* synthetic */ CountDownLatch val$latch;
    @Override
    public void run() {
        synchronized (manager.getLock()) {
            val$latch.countDown();
        }
    }

    LatchCountdownTask(final StoreManager manager, final CountDownLatch val$latch) {
        this.manager = manager;
        this.val$latch = val$latch;
    }
}
