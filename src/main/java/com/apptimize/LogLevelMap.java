/*
 * Maps each log-level enum constant, by its ordinal, to a fixed number from 1 for VERBOSE up to 5
 * for ERROR, for use as a switch table; a constant not listed here keeps 0.
 */
package com.apptimize;

// Switch table over the log levels
class LogLevelMap {
    static final int[] logLevelOrdinals;

    static {
        // Sized from the enum's constant count at run time, so the ordinal of any constant present
        // indexes inside the array.
        logLevelOrdinals = new int[ApptimizeOptions.LogLevel.values().length];
        try {
            // Each assignment has its own try, so a NoSuchFieldError for one constant leaves the
            // other entries set.
            LogLevelMap.logLevelOrdinals[ApptimizeOptions.LogLevel.VERBOSE.ordinal()] = 1;
        }
        catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            LogLevelMap.logLevelOrdinals[ApptimizeOptions.LogLevel.DEBUG.ordinal()] = 2;
        }
        catch (NoSuchFieldError noSuchFieldError2) {
        }
        try {
            LogLevelMap.logLevelOrdinals[ApptimizeOptions.LogLevel.INFO.ordinal()] = 3;
        }
        catch (NoSuchFieldError noSuchFieldError3) {
        }
        try {
            LogLevelMap.logLevelOrdinals[ApptimizeOptions.LogLevel.WARNING.ordinal()] = 4;
        }
        catch (NoSuchFieldError noSuchFieldError4) {
        }
        try {
            LogLevelMap.logLevelOrdinals[ApptimizeOptions.LogLevel.ERROR.ordinal()] = 5;
        }
        catch (NoSuchFieldError noSuchFieldError5) {
        }
    }
}
