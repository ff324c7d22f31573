package com.apptimize;

/**
 * Marks a class that follows the app's activity lifecycle.
 */
public interface LifecycleAware {
}
