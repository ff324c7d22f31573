/*
 * Wraps one configured session and routes public calls to its collaborators. Most tracking,
 * listener and lookup calls go straight to the shared SessionState. The override setters also ask
 * the ReportingChannel, when there is one, to resend feature keys. Code-block tests are resolved
 * to a variant, invoked by reflection on the test object and, on failure, replaced by the test's
 * baseline, with errors returned rather than thrown. Static helpers validate and read override
 * Properties against allow-lists and alias tables. Every fixed text comes from a table decoded
 * once during class initialisation. start() must run before storage-backed state is used.
 */
package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class ApptimizeSession
{
    /**
     * Computed before the string table, so it can be used in log calls from the first static
     * method run.
     */
    private static final String logTag = ApptimizeSession.class.getSimpleName();

    private final LifecycleController lifecycle;
    private final SessionState sessionState;
    private final ReportingChannel reportingChannel;

    private final Context context;
    private final String appKey;
    /**
     * This handle and pendingStorage are opened together, stateStorage first, by openStorage when
     * start() runs.
     */
    private final Storage stateStorage;
    private final Storage pendingStorage;
    private final ApptimizeOptions options;
    private final Properties properties;
	/**
	 * Only stored and reported by isEnabled; no method in this class checks it before doing work.
	 */
	private final boolean enabled;

    /**
     * Static initialisers run in textual order, so this table is filled before the static block
     * below and before any static method can use it. Entries are read by fixed index throughout
     * the class for log text, lookup-key prefixes and property names. Reordering or inserting
     * entries changes the meaning of every later index.
     */
    private static final String[] strings = {
        decodeChars(prepareChars("")), decodeChars(prepareChars("")), decodeChars(prepareChars("")), decodeChars(prepareChars("")),
        decodeChars(prepareChars("")), decodeChars(prepareChars("")), decodeChars(prepareChars("")), decodeChars(prepareChars("")),
        decodeChars(prepareChars("")), decodeChars(prepareChars("")), decodeChars(prepareChars("")), decodeChars(prepareChars("")),
        decodeChars(prepareChars("")), decodeChars(prepareChars("")), decodeChars(prepareChars("")), decodeChars(prepareChars("")),
        decodeChars(prepareChars("")), decodeChars(prepareChars("")), decodeChars(prepareChars("")), decodeChars(prepareChars("")),
        decodeChars(prepareChars("")), decodeChars(prepareChars("")), decodeChars(prepareChars("")), decodeChars(prepareChars("")),
        decodeChars(prepareChars("")), decodeChars(prepareChars("")), decodeChars(prepareChars("")), decodeChars(prepareChars("")),
        decodeChars(prepareChars("")), decodeChars(prepareChars("")), decodeChars(prepareChars("")), decodeChars(prepareChars("")),
        decodeChars(prepareChars("")), decodeChars(prepareChars("")), decodeChars(prepareChars("")), decodeChars(prepareChars("")),
        decodeChars(prepareChars("")), decodeChars(prepareChars("")), decodeChars(prepareChars("")), decodeChars(prepareChars("")),
        decodeChars(prepareChars("")), decodeChars(prepareChars("")), decodeChars(prepareChars("")), decodeChars(prepareChars("")),
        decodeChars(prepareChars("")), decodeChars(prepareChars("")), decodeChars(prepareChars("")), decodeChars(prepareChars("")),
        decodeChars(prepareChars("")), decodeChars(prepareChars("")), decodeChars(prepareChars("")), decodeChars(prepareChars("")),
        decodeChars(prepareChars("")), decodeChars(prepareChars("")), decodeChars(prepareChars("")), decodeChars(prepareChars("")),
        decodeChars(prepareChars("")), decodeChars(prepareChars("")), decodeChars(prepareChars("")), decodeChars(prepareChars("")),
        decodeChars(prepareChars("")), decodeChars(prepareChars("")), decodeChars(prepareChars("")), decodeChars(prepareChars("")),
        decodeChars(prepareChars("")), decodeChars(prepareChars("")), decodeChars(prepareChars("")), decodeChars(prepareChars("")),
        decodeChars(prepareChars("")), decodeChars(prepareChars("")), decodeChars(prepareChars("")), decodeChars(prepareChars("")),
        decodeChars(prepareChars("")), decodeChars(prepareChars(""))
    };


    public String getAppKey() {
        return appKey;
    }

    public ApptimizeOptions getOptions() {
        return options;
    }

    /**
     * Returns the held Properties object itself, so changes made by a caller are seen by this
     * session.
     */
    public Properties getProperties() {
        return properties;
    }


    public boolean isEnabled() {
        return enabled;
    }


    public ApptimizeSession(SessionState sessionState, ReportingChannel reportingChannel, LifecycleController lifecycle, Context context,
                            String appKey, Storage stateStorage, Storage pendingStorage, ApptimizeOptions options,
                            Properties properties, boolean enabled) {
        // The flag is read once at the start, so the counter decision uses its value at
        // construction time.
        final boolean countInstance = LifecycleController.loopFlag;
        this.sessionState = sessionState;
        this.reportingChannel = reportingChannel;
        this.lifecycle = lifecycle;
        this.context = context;
        this.appKey = appKey;
        this.stateStorage = stateStorage;
        this.pendingStorage = pendingStorage;
        this.options = options;
        this.properties = properties;
        this.enabled = enabled;
        if (countInstance) {
            // The static counter is raised only when the flag was set; construction alone does not
            // change it otherwise.
            InstanceCounter.count++;
        }
    }

    public void start() {
        // Uses the storages, context and lifecycle given to the constructor, so repeated calls
        // reopen the same storages.
        initialize(stateStorage, pendingStorage, context, lifecycle);
    }


    public RuntimeException runTestByName(ApptimizeTest test, String testName, String methodName) {
        // Skips the session-state lookup that runTest does and builds a method variant straight
        // from the given names. Enrollment can therefore still happen, because the variant is
        // non-null.
        return runTestMethod(test, new TestMethodVariant(testName, methodName, false, null, null), testName, sessionState);
    }

    public RuntimeException runTest(String testName, ApptimizeTest test) {
        TestMethodVariant methodVariant = null;

        try {
            // The key is built from a fixed table prefix plus the test name, and the same pattern
            // is used in runTestMethod for enrollment.
            final String key = BuildFlags.buildKey(strings[25], null, testName);
            final Variant variant = sessionState.getExperimentByKey(key);
            // A missing variant is only logged at debug level; methodVariant stays null and the
            // default method name is used later.
            if (null == variant) {
                Logger.logReleaseDebug(logTag, strings[24] + testName + strings[23]);
            }
            if (variant instanceof TestMethodVariant) {
                methodVariant = (TestMethodVariant)variant;
            }
            else if (null != variant || LifecycleController.loopFlag) {
                Logger.logReleaseInfo(logTag, strings[21] + testName + strings[22]);
            }
        }
        catch (Exception e) {
            // Any failure during the lookup bypasses reflection entirely and runs the baseline. A
            // RuntimeException from baseline is returned, not thrown.
            Logger.logWarningThrowable(logTag, strings[20], e);
            try {
                test.baseline();
                return null;
            }
            catch (RuntimeException e1) {
                return e1;
            }
        }

        return runTestMethod(test, methodVariant, testName, sessionState);
    }

    /**
     * Never throws a RuntimeException to the caller. Any that occurs is logged and returned, and
     * null means the chosen method or the baseline finished. The sessionState may be null;
     * enrollment is then skipped.
     */
    public static RuntimeException runTestMethod(ApptimizeTest test, TestMethodVariant methodVariant, String testName, SessionState sessionState) {
        // Starts from a fixed default method name, which is replaced by the variant's own name
        // when a variant is given.
        String testMethodName = strings[48];
        try {
            if (null != methodVariant) {
                testMethodName = methodVariant.getMethodName();
            }

            String secondaryTestMethodName = null;
            String testMethodDisplayName = testMethodName;

            Method testMethodRef = null;
            try {
                // getMethod finds only public no-argument methods, including inherited ones. A
                // method with parameters or non-public access counts as not found.
                testMethodRef = test.getClass().getMethod(testMethodName);
            } catch (NoSuchMethodException e) {
                // When the first name fails, one alternate spelling is tried by a substring
                // replacement. Only the second branch also changes the name used in the not-found
                // log message.
                if (testMethodName.contains(strings[36])) {
                    secondaryTestMethodName = testMethodName.replace(strings[60], strings[46]);
                }
                else if (testMethodName.contains(strings[35])) {
                    secondaryTestMethodName = testMethodName.replace(strings[53], strings[51]);
                    testMethodDisplayName = secondaryTestMethodName;
                }
            }

            if (null != secondaryTestMethodName) {
                try {
                    testMethodRef = test.getClass().getMethod(secondaryTestMethodName);
                    // The working name follows the alternate only when that lookup succeeds;
                    // otherwise the reference is cleared so the not-found branch runs.
                    testMethodName = secondaryTestMethodName;
                } catch (NoSuchMethodException e) {
                    testMethodRef = null;
                }
            }

            if (null != testMethodRef) {
                if (null != methodVariant) {
                    Logger.logReleaseInfo(logTag, strings[55] + testName + strings[56] + testMethodName + strings[34]);
                }

                boolean throwableMismatch = false;
                // A method declaring any checked exception is refused, because invoke could
                // surface a checked cause that this method cannot return as a RuntimeException.
                Class<?>[] exceptionTypeCollection = testMethodRef.getExceptionTypes();
                for (Class<?> exceptionType : exceptionTypeCollection) {
                    if (!RuntimeException.class.isAssignableFrom(exceptionType)) {
                        throwableMismatch = true;
                        break;
                    }
                    // With the flag set, only the first declared type is checked before leaving
                    // the loop.
                    if (LifecycleController.loopFlag) {
                        break;
                    }
                }

                if (!throwableMismatch) {
                    if (null != methodVariant && null != sessionState) {
                        // Enrollment is recorded before the call, so a participant counts as
                        // enrolled even if the variant method then fails.
                        sessionState.enrollByKey(BuildFlags.buildKey(strings[39], null, testName));
                    }

                    try {
                        testMethodRef.invoke(test);
                    } catch (IllegalAccessException e) {
                        Logger.logReleaseErrorThrowable(logTag, strings[32] + testMethodName + strings[57] + testName + strings[33], e);
                        // The name is switched before calling baseline, so a baseline failure is
                        // logged by the outer catch under this name rather than the variant's.
                        testMethodName = strings[43];
                        test.baseline();
                    } catch (InvocationTargetException e) {
                        if (e.getCause() instanceof RuntimeException) {
                            Logger.logReleaseErrorThrowable(logTag, strings[30] + testMethodName + strings[44] + testName + strings[58], e);
                            // The unchecked exception thrown by the test method is unwrapped and
                            // returned. Baseline is not run in this case.
                            return (RuntimeException)e.getCause();
                        }
                        else {
                            // A checked cause is only logged. Execution falls through and null is
                            // returned without running baseline.
                            Logger.logReleaseErrorThrowable(logTag, strings[45] + testMethodName + strings[50] + testName + strings[54], e);
                        }
                    }
                }
                else {
                    Logger.logReleaseError(logTag, strings[40] + testMethodName + strings[37] + testName + strings[59]);
                    // Refused signatures run the baseline instead; the name swap serves the same
                    // logging purpose as in the access-failure branch.
                    testMethodName = strings[52];
                    test.baseline();
                }
            } else {
                Logger.logReleaseError(logTag, strings[47] + testMethodDisplayName + strings[61] + testName + strings[31]);
                testMethodName = strings[42];
                test.baseline();
            }
        } catch (RuntimeException e) {
            // This also catches RuntimeExceptions from baseline, from enrollment and from a null
            // test object.
            Logger.logReleaseErrorThrowable(logTag, strings[49] + testMethodName + strings[41] + testName + strings[38], e);
            return e;
        }

        return null;
    }

    public SessionState getSessionState() {
        return sessionState;
    }

    public ReportingChannel getReportingChannel() {
        return reportingChannel;
    }

    public ApptimizeCore getCore() {
        // Asked of the lifecycle on every call rather than cached, so it reflects whatever core
        // the lifecycle currently holds.
        return lifecycle.getCore();
    }


    public void trackEvent(String name) {
        sessionState.trackSimpleEvent(name);
    }

    public void trackAccumulatedEvent(String name, double value) {
        sessionState.trackAccumulatedEvent(name, value);
    }

    public void trackValueEvent(String name, double value) {
        sessionState.trackValueEvent(name, value);
    }

    public void trackEventWithType(String name, Target target, Map<String, Object> properties) {
        // Session state receives its own HashMap, not the caller's map. A null properties map
        // throws NullPointerException from the HashMap constructor.
        Map<String, Object> additionalProperties = new HashMap<String, Object>(properties);
        sessionState.trackEventWithType(name, target, additionalProperties);
    }

    /**
     * Falls back to the variable's default when there is no variant, the type differs, or a
     * required labelled group is missing or has a different label. Enrollment is recorded only
     * after every check passes, so mismatches never enroll.
     */
    public <T> T getValue(ApptimizeVar<T> var) {
        T defaultValue = VariableAccessor.getDefaultValue(var);
        String key = VariableAccessor.getQualifiedKey(var);
        Variant variant = sessionState.getExperimentByKey(key);
        // A missing variant is logged at debug level only; unlike the mismatch cases below,
        // nothing is recorded in the config.
        if (null == variant) {
            Logger.logReleaseDebug(logTag, strings[7] + BuildFlags.formatKey(key) + strings[9]);
            return defaultValue;
        }
        else if (!variant.getType().equals(VariableAccessor.getType(var))) {
            Logger.logReleaseError(logTag, strings[6] + BuildFlags.formatKey(key) + strings[8] + variant.getType() + strings[3]);
            lifecycle.getConfig().record(EventType2.VARIABLE_MISMATCH);
            return defaultValue;
        }

        final String varGroupName = VariableAccessor.getNestedType(var);
        if (null != varGroupName) {
            // A variable with a nested type needs a labelled variant whose label equals that
            // nested type exactly, for example group "A" against label "A". Any other variant or
            // label falls back to the default.
            if (!(variant instanceof LabeledEntry)) {
                Logger.logReleaseError(logTag, strings[0] + BuildFlags.formatKey(key) + strings[2]);
                lifecycle.getConfig().record(EventType2.VARIABLE_MISMATCH);
                return defaultValue;
            }
            final LabeledEntry groupEntry = (LabeledEntry)variant;
            final String serverGroupName = groupEntry.getLabel();
            if (!varGroupName.equals(serverGroupName)) {
                Logger.logReleaseError(logTag, strings[11] + BuildFlags.formatKey(key) + strings[5] + serverGroupName + strings[10]);
                lifecycle.getConfig().record(EventType2.VARIABLE_MISMATCH);
                return defaultValue;
            }
        }

        sessionState.enrollByKey(key);

        T retVal;
        // A variant flagged to use the default still yields the local default unless the lifecycle
        // flag is set. In that case the variant's own value is returned.
        if (variant.useDefaultValue() && !LifecycleController.loopFlag) {
            retVal = defaultValue;
        }
        else {
            // Unchecked cast; the earlier type comparison is the only guard that the stored value
            // matches T.
            retVal = (T) variant.getValue();
        }

        // Concatenating with a string keeps a null result printable instead of throwing.
        Logger.logReleaseInfo(logTag, strings[4] + BuildFlags.formatKey(key) + strings[1] + retVal + "");
        return retVal;
    }

    /**
     * Like the three override methods after it, this updates session state first and then resends
     * feature keys. The resend is skipped when no reporting channel was supplied.
     */
    public void setServerOverrides(Map<String, Object> values) {
        sessionState.setServerOverrides(values);
        ReportingChannel channel = getReportingChannel();
        if (null != channel) {
            channel.sendFeatureKeys();
        }
    }

    public void setOverrideValue(KeyNamespace type, String key, Object value) {
        sessionState.setOverrideValue(type, key, value);
        ReportingChannel channel = getReportingChannel();
        if (null != channel) {
            channel.sendFeatureKeys();
        }
    }

    public void applyOverrides(KeyNamespace type, Map<String, Object> values) {
        sessionState.applyOverrides(type, values);
        ReportingChannel channel = getReportingChannel();
        if (null != channel) {
            channel.sendFeatureKeys();
        }
    }

    public void applyOverride(KeyNamespace type) {
        sessionState.applyOverride(type);
        ReportingChannel channel = getReportingChannel();
        if (null != channel) {
            channel.sendFeatureKeys();
        }
    }

    public Map<String, Object> getOverridesFor(KeyNamespace type) {
        return sessionState.getOverridesFor(type);
    }

    public Object getOverrideValue(String key) {
        // Reads from the DEFAULT namespace, so it is the same as calling the two-argument form
        // with KeyNamespace.DEFAULT.
        return getOverrideValue(KeyNamespace.DEFAULT, key);
    }

    public Object getOverrideValue(KeyNamespace type, String key) {
        return sessionState.getOverrideValue(type, key);
    }


    public Map<String, ApptimizeTestInfo> getTestInfo() {
        return sessionState.getTestInfoMap();
    }

    public Map<String, ApptimizeInstantUpdateOrWinnerInfo> getInstantUpdateOrWinnerInfo() {
        return sessionState.getInstantUpdateMap();
    }

    public Map<Long, Map<String, Object>> getEventSummaries()
    {
        return sessionState.getEventSummaries();
    }

    public void setUserId(String userId) {
        // A null id is reported with a fixed replacement text. Tracking happens first, then the id
        // is saved through AppUtils, and only then is session state told of the change.
        EventTracker.track(strings[72] + (null != userId ? userId : strings[73]));
        AppUtils.saveUserId(context, userId);
        sessionState.changeUserId(userId);
    }


    public String getUserId() {
        return sessionState.getUserId();
    }

    public String getActiveAppKey() {
        return sessionState.getAppKey();
    }


    public void setOnExperimentRunListener(Apptimize.OnExperimentRunListener listener) {
        sessionState.setExperimentRunListener(listener);
    }

    public void setOnTestRunListener(Apptimize.OnTestRunListener listener) {
        sessionState.setTestRunListener(listener);
    }

    public void setOnTestEnrollmentChangedListener(Apptimize.OnTestEnrollmentChangedListener listener) {
        sessionState.setEnrollmentListener(listener);
    }

    public void addOnExperimentsProcessedListener(Apptimize.OnExperimentsProcessedListener listener) {
        sessionState.addExperimentsProcessedListener(listener);
    }

    public void removeOnExperimentsProcessedListener(Apptimize.OnExperimentsProcessedListener listener) {
        sessionState.removeExperimentsProcessedListener(listener);
    }

    public static void initialize(Storage stateStorage, Storage pendingStorage, Context context, LifecycleController lifecycle) {
        // Storage must be open before the key-value store and cached config files are handled, so
        // this call comes first.
        openStorage(stateStorage, pendingStorage);

        KeyValueStore.getInstance().init(context);
        ConfigCache.sendCachedFiles(context, lifecycle);
        // The file cache directory is taken from the image loader's cache location, so both share
        // one directory.
        FileUtils.setCacheDirectory(ImageLoader.getCacheDirectory(context));
    }

    public static void openStorage(Storage stateStorage, Storage pendingStorage) {
        // Opening storage may touch disk on the calling thread, which StrictMode can flag. Disk
        // writes, and with them reads, are allowed for these two calls only. The finally block
        // restores the previous policy even if open throws.
        final StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
        try {
            stateStorage.open();
            pendingStorage.open();
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
    }

    public Context getContext()
    {
        return context;
    }


    public static void validateProperties(Properties overrideProperties) {
        // propertyNames also includes keys from the Properties defaults.
        for (final Enumeration<?> enu = overrideProperties.propertyNames(); enu.hasMoreElements(); ) {
            final String propertyName = (String) enu.nextElement();
            final String propertyValue = overrideProperties.getProperty(propertyName);
            // getProperty returns null for non-String values, so such entries are rejected the
            // same way as names missing from the allow-list.
            if (null == propertyValue || !allowedPropertyKeys.contains(propertyName)) {
                throw new InvalidConfigException(strings[29] + propertyName);
            }

            // Accepted values are trimmed and written back, so later readers see, for example, "
            // 5000 " as "5000".
            overrideProperties.setProperty(propertyName, propertyValue.trim());
            // With the flag set, only the first property is checked and trimmed.
            if (LifecycleController.loopFlag) {
                break;
            }
        }
    }

    public static String resolvePrimaryAlias(Properties overrideProperties) {
        // The presence of one property key short-circuits to a direct value read from another key.
        // The alias table is consulted only when the first key is absent.
        if (overrideProperties.containsKey(strings[18])) {
            return overrideProperties.getProperty(strings[19]);
        }
        // May throw InvalidConfigException when the aliased property holds a name not in the
        // table.
        return resolveMappedProperty(overrideProperties, strings[17], primaryKeyAliases);
    }

    public static String resolveSecondaryAlias(Properties overrideProperties) {
        if (overrideProperties.containsKey(strings[68])) {
            return overrideProperties.getProperty(strings[70]);
        }
        return resolveMappedProperty(overrideProperties, strings[69], secondaryKeyAliases);
    }

    public static String resolveTertiaryAlias(Properties overrideProperties) {
        if (overrideProperties.containsKey(strings[12])) {
            return overrideProperties.getProperty(strings[14]);
        }
        return resolveMappedProperty(overrideProperties, strings[13], tertiaryKeyAliases);
    }

    /**
     * Returns null when the key is absent, the mapped value when the property's value is a known
     * alias, and throws otherwise. A present key therefore never yields null from the table path
     * unless the table maps to null.
     */
    private static String resolveMappedProperty(Properties overrideProperties, String key, Map<String, String> namespace) {
        if (overrideProperties.containsKey(key)) {
            final String keyName = overrideProperties.getProperty(key);
            if (namespace.containsKey(keyName)) {
                return namespace.get(keyName);
            }
            else {
                throw new InvalidConfigException(strings[65] + key + strings[66] + keyName);
            }
        }
        return null;
    }

    public static Long getPrimaryIntervalMillis(Properties overrideProperties) {
        String configKey = resolvePrimaryAlias(overrideProperties);
        // Without a resolved configuration key, the interval is ignored even if its property is
        // set.
        if (configKey == null) {
            return null;
        }
        final String intervalValue = overrideProperties.getProperty(strings[63]);
        if (null != intervalValue) {
            try {
                Long parsedInterval = Long.parseLong(intervalValue);
                // Values below 3000 are raised to 3000 with a warning. For example "1500" and
                // "-20" both give 3000 and "5000" stays 5000. Text that is not a whole number,
                // such as "2.5", throws InvalidConfigException instead.
                if (parsedInterval != null && parsedInterval < 3000) {
                    Logger.logReleaseWarning(logTag, strings[62]);
                    parsedInterval = 3000L;
                }

                return parsedInterval;
            } catch (NumberFormatException e) {
                throw new InvalidConfigException(strings[64]);
            }
        }
        else {
            return null;
        }
    }

    public static Long getSecondaryIntervalMillis(Properties overrideProperties) {
        String configKey = resolveSecondaryAlias(overrideProperties);
        // The same rules as the primary interval apply, but with its own alias lookup, property
        // key and messages.
        if (configKey == null) {
            return null;
        }
        final String intervalValue = overrideProperties.getProperty(strings[28]);
        if (null != intervalValue) {
            try {
                Long parsedInterval = Long.parseLong(intervalValue);
                // Values below 3000 are raised to 3000, so "1000" gives 3000 while "4000" is kept.
                if (parsedInterval != null && parsedInterval < 3000) {
                    Logger.logReleaseWarning(logTag, strings[26]);
                    parsedInterval = 3000L;
                }

                return parsedInterval;
            } catch (NumberFormatException e) {
                throw new InvalidConfigException(strings[27]);
            }
        }
        else {
            return null;
        }
    }

    public static Boolean getOptionalBooleanProperty(Properties overrideProperties) {
        final String optionKey = strings[71];
        final String optionValue = overrideProperties.getProperty(optionKey);
        // Three outcomes: null when absent, true only for "true" in any letter case, false for any
        // other text such as "yes".
        return (null != optionValue ? Boolean.valueOf(optionValue) : null);
    }

    public static String getStringProperty(Properties overrideProperties) {
        return overrideProperties.getProperty(strings[15]);
    }

    public static boolean isFirstFlagEnabled(Properties overrideProperties) {
        String optionValue = overrideProperties.getProperty(strings[16]);
        // An absent property means false, as does any value other than "true" ignoring case.
        return null != optionValue ? Boolean.valueOf(optionValue) : false;
    }

    public static boolean isSecondFlagEnabled(Properties overrideProperties) {
        String optionValue = overrideProperties.getProperty(strings[67]);
        return null != optionValue ? Boolean.valueOf(optionValue) : false;
    }

    /**
     * Filled once in the static block below and wrapped as unmodifiable, so validateProperties
     * sees a fixed allow-list.
     */
    static final Set<String> allowedPropertyKeys;
    static final Map<String, String> primaryKeyAliases;
    static final Map<String, String> secondaryKeyAliases;
    static final Map<String, String> tertiaryKeyAliases;
    static {
        // Each set and map is built in a local variable and published only as an unmodifiable
        // view, so no code outside this block can change the tables.
        final Set<String> keys = new HashSet<String>();
        keys.add(decodeChars(prepareChars("")));
        keys.add(decodeChars(prepareChars("")));
        keys.add(decodeChars(prepareChars("")));
        keys.add(decodeChars(prepareChars("")));
        keys.add(decodeChars(prepareChars("")));
        keys.add(decodeChars(prepareChars("")));
        keys.add(decodeChars(prepareChars("")));
        keys.add(decodeChars(prepareChars("")));
        keys.add(decodeChars(prepareChars("")));
        keys.add(decodeChars(prepareChars("")));
        allowedPropertyKeys = Collections.unmodifiableSet(keys);

        final Map<String, String> primaryAliases = new HashMap<String, String>();
        primaryAliases.put(decodeChars(prepareChars("")), decodeChars(prepareChars("")));
        primaryAliases.put(decodeChars(prepareChars("")), decodeChars(prepareChars("")));
        primaryKeyAliases = Collections.unmodifiableMap(primaryAliases);

        final Map<String, String> secondaryAliases = new HashMap<String, String>();
        secondaryAliases.put(decodeChars(prepareChars("")), decodeChars(prepareChars("")));
        secondaryAliases.put(decodeChars(prepareChars("")), decodeChars(prepareChars("")));
        secondaryKeyAliases = Collections.unmodifiableMap(secondaryAliases);

        final Map<String, String> tertiaryAliases = new HashMap<String, String>();
        tertiaryAliases.put(decodeChars(prepareChars("")), decodeChars(prepareChars("")));
        tertiaryAliases.put(decodeChars(prepareChars("")), decodeChars(prepareChars("")));
        tertiaryKeyAliases = Collections.unmodifiableMap(tertiaryAliases);
    }

    /**
     * Decoded after the alias tables. It is public and not final, so other code can reassign it at
     * runtime.
     */
    public static String configKey = decodeChars(prepareChars(""));

    // Undoes the character masking applied to the string constants of this class.
    private static char[] prepareChars(String s) {
        // Only single-character input gets an extra masking step on its one character. Empty or
        // longer arrays are returned unchanged.
        char[] chars = s.toCharArray();
        int length;
        do {
            length = chars.length;
            if (length != 1) {
                return chars;
            }
        } while (length == 0);
        // XOR with the same value twice restores the character, so this step is its own inverse.
        chars[0] ^= 0x2c;
        return chars;
    }

    /**
     * Each character is XORed with one of five fixed masks chosen by its index modulo 5. For
     * example, index 7 gives 7 % 5 = 2 and uses the third mask. The array is changed in place
     * before the string is built.
     */
    private static String decodeChars(char[] chars) {
        int index = 0;
        while (index < chars.length) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 59;
                    break;
                case 1:
                    mask = 110;
                    break;
                case 2:
                    mask = 43;
                    break;
                case 3:
                    mask = 8;
                    break;
                default:
                    mask = 44;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
            index++;
        }
        // Interning makes equal decoded texts share one instance across the table and the alias
        // maps.
        return new String(chars).intern();
    }
}
