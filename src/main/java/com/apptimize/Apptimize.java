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
    static ApptimizeSession core;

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
            if (started || application == null) {
                return;
            }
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
