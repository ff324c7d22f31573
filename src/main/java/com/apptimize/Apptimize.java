package com.apptimize;

/**
 * The SDK's entry point in an app process: the running session, the app's listener types and
 * the start-up.
 */
public final class Apptimize {
    static final String logTag = Apptimize.class.getSimpleName();

    /** The on/off gate of the SDK on this device, and its log filter. */
    static ConfigCache logGate;

    /** The running session; null until the SDK has started and after it is disabled. */
    static ApptimizeSession core;

    private static ApptimizeCore apptimizeCore;

    private Apptimize() {
    }

    public interface OnExperimentRunListener {
        void onExperimentRun(String experimentName, String variantName, boolean firstRun);
    }

    public interface OnTestRunListener {
        void onTestRun(ApptimizeTestInfo testInfo, IsFirstTestRun isFirstTestRun);
    }

    public interface OnTestEnrollmentChangedListener {
        void onEnrolledInTest(ApptimizeTestInfo testInfo);

        void onUnenrolledInTest(ApptimizeTestInfo testInfo, UnenrollmentReason reason);
    }

    public interface OnExperimentsProcessedListener {
        void onExperimentsProcessed();
    }

    public enum UnenrollmentReason {
        EXPERIMENT_WINNER_SELECTED,
        EXPERIMENT_STOPPED,
        VARIANT_CHANGED,
        CUSTOMER_USER_ID_CHANGED,
        OTHER
    }

    public enum IsFirstTestRun {
        YES,
        NO
    }

    static void bootstrap() {
    }

    static ApptimizeCore getCore() {
        return apptimizeCore;
    }

    /** Stops the SDK in this process, as the service asks when it closes this client. */
    static synchronized void disable() {
        core = null;
    }

    static void logMessage(String message) {
        Logger.logReleaseWarning(logTag, message);
    }

    /** The server turned on logging for this device: log everything. */
    static void onLoggingEnabled() {
        Logger.setLogLevel(ApptimizeOptions.LogLevel.VERBOSE);
    }
}
