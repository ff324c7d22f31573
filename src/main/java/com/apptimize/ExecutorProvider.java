/*
 * Builds a new thread pool on every get call, sized from the processor count.
 */
package com.apptimize;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A CachedValueProvider implementation that creates a ThreadPoolExecutor.
 */
final class ExecutorProvider extends CachedValueProvider<ThreadPoolExecutor> {
    /**
     * Creates a ExecutorProvider.
     */
    ExecutorProvider() {}

    @Override
    public ThreadPoolExecutor get() {
        int numberOfCores = Runtime.getRuntime().availableProcessors();
        // Core and maximum sizes are equal, and the LinkedBlockingQueue is unbounded, so extra
        // tasks wait in the queue instead of adding threads; on 4 cores the pool has 5 threads.
        ThreadPoolExecutor threadPool = new ThreadPoolExecutor(numberOfCores + 1, numberOfCores + 1,
                60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        // Idle core threads end after 60 seconds, so an unused pool eventually holds no threads.
        threadPool.allowCoreThreadTimeOut(true);
        return threadPool;
    }
}
