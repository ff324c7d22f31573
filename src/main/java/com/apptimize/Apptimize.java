package com.apptimize;

import android.app.Application;

import java.util.Map;
import java.util.Properties;

/**
 * The SDK's entry point in an app process: the running session, the app's listener types and
 * the start-up.
 */
public final class Apptimize {
    static final String logTag = Apptimize.class.getSimpleName();

    /** The on/off gate of the SDK on this device, and its log filter. */
    static ConfigCache logGate;

    /** The running session; null until the SDK has started and after it is disabled. */
    static ApptimizeSession session;

    private static ApptimizeCore apptimizeCore;

    private static Application application;
    private static String appKey;
    private static ApptimizeOptions options;
    private static Properties properties;
    private static boolean started;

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

    /** Keeps what the start needs; ApptimizeBootstrap.start() then starts the library. */
    public static synchronized void setup(Application application, String appKey, ApptimizeOptions options,
                                          Properties properties) {
        Apptimize.application = application;
        Apptimize.appKey = appKey;
        Apptimize.options = options;
        Apptimize.properties = properties;
    }

    static void bootstrap() {
        synchronized (Apptimize.class) {
            // This runs once per process. A bootstrap before setup leaves started false, so a
            // later one can still start.
            if (started || application == null) {
                return;
            }
            // The flag is set under the lock, so of concurrent bootstraps only one starts. The
            // startup itself runs with the lock released.
            started = true;
        }
        new StartupTask(new Initializer(application, appKey, options, properties)).run();
    }

    static ApptimizeCore getCore() {
        return apptimizeCore;
    }

    static void setCore(ApptimizeCore core) {
        apptimizeCore = core;
    }

    /** Runs the enrolled variant's method of the test, or its baseline; gives what the test threw. */
    public static RuntimeException runTest(String testName, ApptimizeTest test) {
        return new TestFailureLookup(test, testName, options).get();
    }

    /** Registers the variable, so that the editor lists it. */
    public static <T> ApptimizeVar<T> declareVariable(ApptimizeVar<T> variable) {
        return new ApptimizeVarLoader(variable).get();
    }

    @SuppressWarnings("unchecked")
    public static <T> T getValue(ApptimizeVar<T> variable) {
        // The cast is unchecked, so the variable's type parameter must match the type of the
        // stored value, or the caller's assignment throws ClassCastException.
        return (T) new VariableValueLookup(variable.defaultValue, variable, options).get();
    }

    public static String getString(String name, String defaultValue) {
        return new DefaultStringValueLoader(defaultValue, name, options).get();
    }

    public static boolean isFeatureFlagOn(String name) {
        return new BooleanValueLoader(name, options).get();
    }

    public static Map<String, ApptimizeTestInfo> getTestInfo() {
        return new TestInfoMapLoader(options).get();
    }

    public static Map<Long, Map<String, Object>> getEventSummaries() {
        return new EventMapLoader(options).get();
    }

    public static Object getUserAttribute(String name) {
        return new AttributeLookup(name).get();
    }

    public static String getUserId() {
        return new StringValueLoader().get();
    }

    public static String getActiveAppKey() {
        return new StringFetchLoader().get();
    }

    /** Sends what the library holds to the service process now. */
    public static void flush() {
        new Flusher().flush();
    }

    public static void trackEvent(String name) {
        ApptimizeSession session = running("trackEvent");
        if (session != null) {
            session.trackEvent(name);
        }
    }

    public static void trackValueEvent(String name, double value) {
        ApptimizeSession session = running("trackValueEvent");
        if (session != null) {
            session.trackValueEvent(name, value);
        }
    }

    public static void setUserId(String userId) {
        ApptimizeSession session = running("setUserId");
        if (session != null) {
            session.setUserId(userId);
        }
    }

    /** Sets the user attribute that getUserAttribute reads and targeting checks. */
    public static void setUserAttribute(String name, Object value) {
        ApptimizeSession session = running("setUserAttribute");
        if (session != null) {
            session.setOverrideValue(KeyNamespace.USER_ATTRIBUTES, name, value);
        }
    }

    public static Map<String, ApptimizeInstantUpdateOrWinnerInfo> getInstantUpdateOrWinnerInfo() {
        ApptimizeSession session = running("getInstantUpdateOrWinnerInfo");
        // This returns null rather than an empty map when the library is not running.
        return session != null ? session.getInstantUpdateOrWinnerInfo() : null;
    }

    public static void setOnExperimentRunListener(OnExperimentRunListener listener) {
        ApptimizeSession session = running("setOnExperimentRunListener");
        if (session != null) {
            session.setOnExperimentRunListener(listener);
        }
    }

    public static void setOnTestRunListener(OnTestRunListener listener) {
        ApptimizeSession session = running("setOnTestRunListener");
        if (session != null) {
            session.setOnTestRunListener(listener);
        }
    }

    public static void setOnTestEnrollmentChangedListener(OnTestEnrollmentChangedListener listener) {
        ApptimizeSession session = running("setOnTestEnrollmentChangedListener");
        if (session != null) {
            session.setOnTestEnrollmentChangedListener(listener);
        }
    }

    public static void addOnExperimentsProcessedListener(OnExperimentsProcessedListener listener) {
        ApptimizeSession session = running("addOnExperimentsProcessedListener");
        if (session != null) {
            session.addOnExperimentsProcessedListener(listener);
        }
    }

    public static void removeOnExperimentsProcessedListener(OnExperimentsProcessedListener listener) {
        ApptimizeSession session = running("removeOnExperimentsProcessedListener");
        if (session != null) {
            session.removeOnExperimentsProcessedListener(listener);
        }
    }

    /**
     * The running session; null, as in the loader calls, while the device's gate is on or, after a
     * warning, while the library is not running.
     */
    private static ApptimizeSession running(String call) {
        // The gate is asked first, so while it is on, the call neither reaches the session nor
        // logs the "not running" warning.
        if (logGate != null && logGate.log(ApptimizeOptions.LogLevel.VERBOSE, logTag, call)) {
            return null;
        }
        ApptimizeSession session = Apptimize.session;
        // The warning uses the release log, so it shows even in release builds.
        if (session == null) {
            logMessage(call + ": the library is not running");
        }
        return session;
    }

    /** Stops the SDK in this process, as the service asks when it closes this client. */
    static synchronized void disable() {
        // Only the session is cleared. started stays true, so bootstrap never starts the library
        // again in this process.
        session = null;
    }

    static void logMessage(String message) {
        Logger.logReleaseWarning(logTag, message);
    }

    /** The server turned on logging for this device: log everything. */
    static void onLoggingEnabled() {
        // This raises the level for every tag, not only this class's.
        Logger.setLogLevel(ApptimizeOptions.LogLevel.VERBOSE);
    }
}
