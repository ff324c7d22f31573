/*
 * Static logging facade whose public entry points differ only in level and two flags, release and
 * local-only, and all funnel into writeLog or writeLogWithThrowable. In debug builds every call
 * logs under the caller's tag. Otherwise only release calls go on, under a fixed tag taken from
 * the message table. Calls that are not local-only are handed to LogCollector before the level
 * threshold is checked, so setLogLevel limits logcat output but not collection. The threshold in
 * logLevel starts at VERBOSE and applies only outside debug builds.
 */
package com.apptimize;

import android.util.Log;

/**
 * This class provides a simple logging interface which wraps Android's built-in {@link android.util.Log} class and adds the ability to control
 * the verbosity of the logs.
 */
public class Logger {
    /**
     * The indices are fixed by the write methods: 10 and 4 are the tags used outside debug builds
     * by writeLog and writeLogWithThrowable. The rest are per-level message prefixes: 6 to 9 and
     * 11 for plain messages, and 0 to 3 and 5 for messages with a throwable.
     */
    private static final String[] messageTable = { decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode("") };
    public static boolean loggingEnabled;
    /**
     * Compared by enum ordinal, not by name: a message is dropped from logcat when this level's
     * ordinal is greater than the message level's ordinal.
     */
    private static ApptimizeOptions.LogLevel logLevel;

    static {
        logLevel = ApptimizeOptions.LogLevel.VERBOSE;
    }

    // Strings are stored XOR-encoded with a repeating five-value key.
    private static String decode(String argEncoded) {
        char[] chars = argEncoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
            case 0:
                key = 79;
                break;
            case 1:
                key = 21;
                break;
            case 2:
                key = 100;
                break;
            case 3:
                key = 69;
                break;
            default:
                key = 36;
                break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * There is no null check here; a null level makes the next non-debug write that reaches the
     * threshold comparison throw NullPointerException.
     */
    public static void setLogLevel(ApptimizeOptions.LogLevel argLogLevel) {
        logLevel = argLogLevel;
    }

    // Copies the cause chain, keeping only the top stack frame of each throwable.
    private static Throwable copyThrowableChain(Throwable argThrowable) {
        Throwable result;
        if (argThrowable != null) {
            // The cause is copied first, by recursion, so the copy's chain is as deep as the
            // original's, and a null cause ends it through the else branch. Only messages carry
            // over; every link becomes a plain Throwable, so the original exception classes are
            // lost.
            result = new Throwable(argThrowable.getMessage(), copyThrowableChain(argThrowable.getCause()));
            // setStackTrace is needed in both branches because a new Throwable records the current
            // call stack when it is built. An empty source trace must stay empty rather than read
            // element 0, which would throw.
            if (argThrowable.getStackTrace().length == 0) {
                result.setStackTrace(new StackTraceElement[0]);
            } else {
                result.setStackTrace(new StackTraceElement[] { argThrowable.getStackTrace()[0] });
            }
        } else {
            result = null;
        }
        return result;
    }

    public static String stackTraceToString(Throwable argThrowable) {
        // Delegates to Android's formatter, which returns an empty string for a null throwable.
        return Log.getStackTraceString(argThrowable);
    }

    /**
     * Plain variants pass neither flag, so they write nothing at all, not even to the collector,
     * unless the debug build flag is set.
     */
    public static void logDebug(String argTag, String argMessage) {
        writeLog(ApptimizeOptions.LogLevel.DEBUG, false, false, argTag, argMessage);
    }

    public static void logDebugThrowable(String argTag, String argMessage, Throwable argThrowable) {
        writeLogWithThrowable(ApptimizeOptions.LogLevel.DEBUG, false, false, argTag, argMessage, argThrowable);
    }

    public static void logError(String argTag, String argMessage) {
        writeLog(ApptimizeOptions.LogLevel.ERROR, false, false, argTag, argMessage);
    }

    public static void logErrorThrowable(String argTag, String argMessage, Throwable argThrowable) {
        writeLogWithThrowable(ApptimizeOptions.LogLevel.ERROR, false, false, argTag, argMessage, argThrowable);
    }

    public static void logInfo(String argTag, String argMessage) {
        writeLog(ApptimizeOptions.LogLevel.INFO, false, false, argTag, argMessage);
    }

    public static void logInfoThrowable(String argTag, String argMessage, Throwable argThrowable) {
        writeLogWithThrowable(ApptimizeOptions.LogLevel.INFO, false, false, argTag, argMessage, argThrowable);
    }

    public static void logVerbose(String argTag, String argMessage) {
        writeLog(ApptimizeOptions.LogLevel.VERBOSE, false, false, argTag, argMessage);
    }

    public static void logWarning(String argTag, String argMessage) {
        writeLog(ApptimizeOptions.LogLevel.WARNING, false, false, argTag, argMessage);
    }

    public static void logWarningThrowable(String argTag, String argMessage, Throwable argThrowable) {
        writeLogWithThrowable(ApptimizeOptions.LogLevel.WARNING, false, false, argTag, argMessage, argThrowable);
    }

    /**
     * Release variants set the release flag, so they also log outside debug builds, where the
     * caller's tag is replaced by the fixed tag.
     */
    public static void logReleaseDebug(String argTag, String argMessage) {
        writeLog(ApptimizeOptions.LogLevel.DEBUG, true, false, argTag, argMessage);
    }

    public static void logReleaseError(String argTag, String argMessage) {
        writeLog(ApptimizeOptions.LogLevel.ERROR, true, false, argTag, argMessage);
    }

    public static void logReleaseErrorThrowable(String argTag, String argMessage, Throwable argThrowable) {
        writeLogWithThrowable(ApptimizeOptions.LogLevel.ERROR, true, false, argTag, argMessage, argThrowable);
    }

    public static void logReleaseInfo(String argTag, String argMessage) {
        writeLog(ApptimizeOptions.LogLevel.INFO, true, false, argTag, argMessage);
    }

    public static void logReleaseInfoThrowable(String argTag, String argMessage, Throwable argThrowable) {
        writeLogWithThrowable(ApptimizeOptions.LogLevel.INFO, true, false, argTag, argMessage, argThrowable);
    }

    public static void logReleaseVerbose(String argTag, String argMessage) {
        writeLog(ApptimizeOptions.LogLevel.VERBOSE, true, false, argTag, argMessage);
    }

    public static void logReleaseWarning(String argTag, String argMessage) {
        writeLog(ApptimizeOptions.LogLevel.WARNING, true, false, argTag, argMessage);
    }

    public static void logReleaseWarningThrowable(String argTag, String argMessage, Throwable argThrowable) {
        writeLogWithThrowable(ApptimizeOptions.LogLevel.WARNING, true, false, argTag, argMessage, argThrowable);
    }

    /**
     * Local variants set the local-only flag: the message can still reach logcat but is never
     * passed to LogCollector.
     */
    public static void logLocalDebug(String argTag, String argMessage) {
        writeLog(ApptimizeOptions.LogLevel.DEBUG, false, true, argTag, argMessage);
    }

    public static void logLocalDebugThrowable(String argTag, String argMessage, Throwable argThrowable) {
        writeLogWithThrowable(ApptimizeOptions.LogLevel.DEBUG, false, true, argTag, argMessage, argThrowable);
    }

    public static void logLocalError(String argTag, String argMessage) {
        writeLog(ApptimizeOptions.LogLevel.ERROR, false, true, argTag, argMessage);
    }

    public static void logLocalErrorThrowable(String argTag, String argMessage, Throwable argThrowable) {
        writeLogWithThrowable(ApptimizeOptions.LogLevel.ERROR, false, true, argTag, argMessage, argThrowable);
    }

    public static void logLocalInfo(String argTag, String argMessage) {
        writeLog(ApptimizeOptions.LogLevel.INFO, false, true, argTag, argMessage);
    }

    public static void logLocalInfoThrowable(String argTag, String argMessage, Throwable argThrowable) {
        writeLogWithThrowable(ApptimizeOptions.LogLevel.INFO, false, true, argTag, argMessage, argThrowable);
    }

    public static void logLocalWarning(String argTag, String argMessage) {
        writeLog(ApptimizeOptions.LogLevel.WARNING, false, true, argTag, argMessage);
    }

    public static void logLocalWarningThrowable(String argTag, String argMessage, Throwable argThrowable) {
        writeLogWithThrowable(ApptimizeOptions.LogLevel.WARNING, false, true, argTag, argMessage, argThrowable);
    }

    /**
     * These combine both flags: they are written in any build, subject to the threshold outside
     * debug builds, and never collected.
     */
    public static void logReleaseLocalDebug(String argTag, String argMessage) {
        writeLog(ApptimizeOptions.LogLevel.DEBUG, true, true, argTag, argMessage);
    }

    public static void logReleaseLocalError(String argTag, String argMessage) {
        writeLog(ApptimizeOptions.LogLevel.ERROR, true, true, argTag, argMessage);
    }

    public static void logReleaseLocalErrorThrowable(String argTag, String argMessage, Throwable argThrowable) {
        writeLogWithThrowable(ApptimizeOptions.LogLevel.ERROR, true, true, argTag, argMessage, argThrowable);
    }

    public static void logReleaseLocalInfo(String argTag, String argMessage) {
        writeLog(ApptimizeOptions.LogLevel.INFO, true, true, argTag, argMessage);
    }

    public static void logReleaseLocalVerbose(String argTag, String argMessage) {
        writeLog(ApptimizeOptions.LogLevel.VERBOSE, true, true, argTag, argMessage);
    }

    public static void logReleaseLocalWarning(String argTag, String argMessage) {
        writeLog(ApptimizeOptions.LogLevel.WARNING, true, true, argTag, argMessage);
    }

    public static void logReleaseLocalWarningThrowable(String argTag, String argMessage, Throwable argThrowable) {
        writeLogWithThrowable(ApptimizeOptions.LogLevel.WARNING, true, true, argTag, argMessage, argThrowable);
    }

    // Outside debug builds only release messages are written, under a fixed tag.
    private static void writeLog(
        ApptimizeOptions.LogLevel argLogLevel, boolean argReleaseBuild, boolean argLocalOnly, String argTag,
        String argMessage
    ) {
        // Outside debug builds, non-release calls end here without collecting or logging anything.
        if (BuildFlags.debug || argReleaseBuild) {
            String tag;
            if (BuildFlags.debug) {
                tag = argTag;
            } else {
                tag = messageTable[10];
            }
            if (!argLocalOnly) {
                // Collection comes before the threshold check, so messages below logLevel are
                // still recorded; null stands for no throwable.
                LogCollector.record(argLogLevel.getTag(), tag, argMessage, null);
            }
            // Example: with a threshold whose ordinal is 3 and a message level whose ordinal is 1,
            // the call returns here after collection. In debug builds the threshold is ignored
            // entirely.
            if (!BuildFlags.debug && logLevel.ordinal() > argLogLevel.ordinal()) {
                return;
            }
            // Each level prepends its own table entry to the message; a level not listed falls to
            // default and writes nothing to logcat, though it was already collected above.
            switch (argLogLevel) {
            case VERBOSE:
                Log.v(tag, messageTable[9] + argMessage);
                break;
            case DEBUG:
                Log.d(tag, messageTable[11] + argMessage);
                break;
            case INFO:
                Log.i(tag, messageTable[7] + argMessage);
                break;
            case WARNING:
                Log.w(tag, messageTable[8] + argMessage);
                break;
            case ERROR:
                Log.e(tag, messageTable[6] + argMessage);
                break;
            default:
                break;
            }
        }
    }

    /**
     * Uses the same gating and step order as writeLog, but takes its tag and prefixes from
     * different table entries and passes a throwable along.
     */
    private static void writeLogWithThrowable(
        ApptimizeOptions.LogLevel argLogLevel, boolean argReleaseBuild, boolean argLocalOnly, String argTag,
        String argMessage, Throwable argThrowable
    ) {
        if (BuildFlags.debug || argReleaseBuild) {
            String tag;
            if (BuildFlags.debug) {
                tag = argTag;
            } else {
                tag = messageTable[4];
            }
            Throwable throwable;
            // When ReflectionGuard reports active outside debug builds, the throwable is replaced
            // by a trimmed copy that keeps each message and the top frame of each link in the
            // chain.
            if (ReflectionGuard.isActive() && !BuildFlags.debug) {
                throwable = copyThrowableChain(argThrowable);
            } else {
                throwable = argThrowable;
            }
            if (!argLocalOnly) {
                // The collector receives the same, possibly trimmed, throwable that logcat gets
                // below.
                LogCollector.record(argLogLevel.getTag(), tag, argMessage, throwable);
            }
            if (!BuildFlags.debug && logLevel.ordinal() > argLogLevel.ordinal()) {
                return;
            }
            // The prefix indices here differ from writeLog's for the same level, for example INFO
            // uses entry 0 here and entry 7 there.
            switch (argLogLevel) {
            case VERBOSE:
                Log.v(tag, messageTable[2] + argMessage, throwable);
                break;
            case DEBUG:
                Log.d(tag, messageTable[3] + argMessage, throwable);
                break;
            case INFO:
                Log.i(tag, messageTable[0] + argMessage, throwable);
                break;
            case WARNING:
                Log.w(tag, messageTable[5] + argMessage, throwable);
                break;
            case ERROR:
                Log.e(tag, messageTable[1] + argMessage, throwable);
                break;
            default:
                break;
            }
        }
    }
}
