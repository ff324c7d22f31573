package com.apptimize;

import java.net.URI;
import java.util.HashSet;
import java.util.Set;

/**
 * Tracks the image URIs that are being downloaded, so a second request waits for the first.
 */
class PendingTracker {
    private final Set<URI> pending = new HashSet<URI>();

    /**
     * Checks and claims in one step: false means the caller now owns the download and must call
     * markComplete.
     */
    synchronized boolean isPending(URI uri) {
        if (pending.contains(uri)) {
            return true;
        }
        pending.add(uri);
        return false;
    }

    synchronized void markComplete(URI uri) {
        pending.remove(uri);
        // notifyAll wakes every waiter, because each one is waiting on its own URI.
        notifyAll();
    }

    synchronized void await(URI uri) {
        while (pending.contains(uri)) {
            try {
                wait();
            } catch (InterruptedException e) {
                // An interrupt ends the wait early, possibly before the download completes, and
                // restores the interrupt flag.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
