package com.apptimize;

import java.lang.reflect.Method;

/**
 * Entry to the method-hook runtime, and a per-thread guard against re-entering the SDK's own
 * reflection. This host has no runtime that can hook methods, so hooks are not installed and
 * {@link #isSupported()} and {@link #isAvailable()} answer false.
 */
final class ReflectionGuard {
    /**
     * Holds TRUE while the thread owns the guard; release removes the entry, so it is absent
     * otherwise.
     */
    private static final ThreadLocal<Boolean> held = new ThreadLocal<>();

    /**
     * Takes the guard for the current thread; false if the thread already holds it.
     */
    static boolean acquire() {
        // Not reentrant: a second acquire on the same thread fails, so only the caller whose
        // acquire succeeded should release.
        if (isActive()) {
            return false;
        }
        held.set(Boolean.TRUE);
        return true;
    }

    /**
     * Clears the thread's hold whether or not this caller took it.
     */
    static void release() {
        held.remove();
    }

    /**
     * Whether the current thread holds the guard.
     */
    static boolean isActive() {
        return held.get() != null;
    }

    static boolean isSupported() {
        return false;
    }

    static boolean isAvailable() {
        return isSupported();
    }

    static void hook(Method method, Object callback) {
    }

    static void guard(Method method, Object callback) {
    }

    static void endHooks() {
    }

    static void onTrackedActivity() {
    }

    static void onUntrackedActivity() {
    }
}
