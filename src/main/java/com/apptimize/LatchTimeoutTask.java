package com.apptimize;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

class LatchTimeoutTask extends Task {
    final /* synthetic */ StoreManager manager;
    final /* synthetic */ CountDownLatch val$latch;
    @Override
    public void run() {
        try {
            manager.ensureInitialized();
            val$latch.await(1L, TimeUnit.SECONDS);
            manager.getPendingLatch().compareAndSet(val$latch, null);
            return;
        }
        catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }

    LatchTimeoutTask(final StoreManager manager, final CountDownLatch val$latch) {
        this.manager = manager;
        this.val$latch = val$latch;
    }
}
