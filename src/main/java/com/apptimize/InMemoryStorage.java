package com.apptimize;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Lock within this process only, used until the core is started.
 */
class InMemoryStorage implements Storage2 {
    private final ReentrantLock lock = new ReentrantLock();

    InMemoryStorage() {}

    @Override
    public void lock() {
        // Reentrant: the same thread may lock again and must unlock as many times.
        lock.lock();
    }

    @Override
    public void unlock() {
        lock.unlock();
    }
}
