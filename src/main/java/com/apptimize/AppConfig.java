/*
 * Writes each reported EventType2 to the log at warning level under the tag "AppConfig", alone,
 * with a details map, or with a throwable; nothing is stored. String.valueOf keeps a null type
 * printable as "null".
 */
package com.apptimize;

import java.util.Map;

/**
 * Reports the library's own faults and diagnostics.
 */
public class AppConfig {
    private static final String TAG = AppConfig.class.getSimpleName();

    public void record(EventType2 type) {
        Logger.logWarning(TAG, String.valueOf(type));
    }

    public void record(EventType2 type, Map<String, ?> details) {
        Logger.logWarning(TAG, type + " " + details);
    }

    public void record(EventType2 type, Throwable error) {
        Logger.logWarningThrowable(TAG, String.valueOf(type), error);
    }
}
