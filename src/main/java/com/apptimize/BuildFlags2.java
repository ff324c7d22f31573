package com.apptimize;

/**
 * Debug switches of the SDK build: the analytics record file, view and hook diagnostics,
 * the external storage directory for cached files, and a countdown that makes package
 * info lookups fail for testing. All are off in a release build.
 */
class BuildFlags2 {
    static boolean enabled;
    static boolean debugViews;
    static boolean hooks;
    static boolean useStorageDir;
    static int packageInfoFailureCountdown;
}
