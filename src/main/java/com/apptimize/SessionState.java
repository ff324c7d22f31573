/*
 * Keeps one client session of experiment state and routes work between the stores, the sync
 * scheduler, the event recorder and an ApptimizeSyncManager that the constructor creates and wires
 * together. Server metadata goes into the sync manager through the applyMetadata family. Its
 * results come back through the static forwarders to the private handlers, which update the
 * enrollment and metrics stores, schedule a sync and post listener callbacks to the main thread.
 * Most methods synchronize on the instance, and many return early once shutdown is set; listener
 * references are copied under the lock and invoked outside it. Cached test and winner info is
 * cleared whenever enrollment or processed state changes and is rebuilt lazily by its getters,
 * while pinned test ids live in memory and are written back into the stored ExperimentSource after
 * each change.
 */
package com.apptimize;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

import org.json.JSONObject;

/**
 * computeChecksum is the Lifecycle override shown here, and it reports pendingCounter.
 */
public class SessionState implements Lifecycle {
    static final String TAG = SessionState.class.getSimpleName();
    /**
     * Table of 81 interned strings built once by unmask; the code uses its slots by index as log
     * text, map keys, and reflective class and method names.
     */
    private static final String[] STRINGS = new String[81];

    static {
        // Runs once during class initialization, so every slot from 0 to 80 is filled before any
        // instance code reads STRINGS.
        for (int index = 0; index < STRINGS.length; index++) {
            STRINGS[index] = unmask("");
        }
    }

    private final ConfigResult dataSource;
    private final ConfigManager overrideStore;
    private final BooleanFlagStore booleanFlagStore;
    private final LogTags segmentStore;
    private LifecycleController settings;
    private final Context context;
    private final String appKey;
    private final boolean reflectionEnabled;
    private final SchedulerFactory clockSource;
    private final EnrollmentStore enrollmentStore;
    final SyncScheduler syncScheduler;
    final EventManager eventRecorder;
    private final SnapshotHolder stateStore;
    final boolean offlineMode;
    /**
     * Volatile because several methods read it before taking the lock, for example enrollById and
     * trackEventWithType; only shutdown() sets it, and nothing resets it.
     */
    volatile boolean shutdown = false;
    /**
     * Copy-on-write lists let the notify loops iterate without holding the lock while add and
     * remove calls go on concurrently.
     */
    List<SourceListener> sourceListeners;
    private List<Apptimize.OnExperimentsProcessedListener> experimentsProcessedListeners;
    private List<ExperimentEventListener> experimentEventListeners;
    private Apptimize.OnExperimentRunListener experimentRunListener;
    private Apptimize.OnTestRunListener testRunListener;
    private Apptimize.OnTestEnrollmentChangedListener enrollmentListener;
    private final ApptimizeSyncManager experimentRunner;
    private final RemoteSettingsStore remoteSettingsStore;
    /**
     * Test ids already reported since the last refreshExperiments, which clears the set; a false
     * result from add() marks a repeat, and enrollByKey and enrollById use it to skip duplicate
     * reporting.
     */
    private final Set<Long> reportedTestIds;
    private boolean forceRefresh;
    private final MetricsStore metricsStore;
    /**
     * Running sum of the deltas applied in this process by adjustPendingCount; when it reaches
     * exactly zero, a pending sync is retried.
     */
    private int pendingCounter;
    private String userId;

    private ActionInvoker proxy;
    private UserConfigProvider userConfigProvider;

    /**
     * Set to an InitialSyncTask by the constructor and set back to null once that task has run or
     * been discarded.
     */
    private Task deferredTask;

    /**
     * Restored from the stored ExperimentSource, or empty when nothing is stored; passed to every
     * experimentRunner sync call and written back by persistState.
     */
    private final Set<Long> pinnedTestIds;

    /**
     * Filled by loadInstantUpdateHooks; they stay null when the hook class or one of its methods
     * is not found, and invokeTrackingHooks then does nothing.
     */
    private Method sendEventMethod;
    private Method setUserTestsMethod;

    /**
     * A null value means stale; the getters rebuild the map and cache it as an unmodifiable view.
     */
    private Map<String, ApptimizeTestInfo> cachedTestInfo = null;
    private Map<String, ApptimizeInstantUpdateOrWinnerInfo> cachedWinnerInfo = null;

    /**
     * Null until refreshExperiments loads the enabled types from the user config; while it is
     * null, trackEventWithType filters nothing.
     */
    private Set<Target> allowedEventTypes = null;

    /**
     * Only applyMetadataAsync uses it, to run metadata refreshes off the caller's thread.
     */
    private final Executor asyncExecutor;

    InstantUpdateTracker instantUpdateTracker;

    /** Each string is XOR-masked with a repeating five-character key. */
    private static String unmask(String masked) {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 71;
                    break;
                case 1:
                    key = 113;
                    break;
                case 2:
                    key = 93;
                    break;
                case 3:
                    key = 102;
                    break;
                default:
                    key = 42;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public SessionState(SnapshotHolder stateStore,
                        EventManager eventRecorder,
                        RemoteSettingsStore remoteSettingsStore,
                        MetricsStore metricsStore,
                        ConfigManager overrideStore,
                        BooleanFlagStore booleanFlagStore,
                        LogTags segmentStore,
                        EnrollmentStore enrollmentStore,
                        final Apptimize.OnExperimentRunListener experimentRunListener,
                        final Apptimize.OnTestRunListener testRunListener,
                        final Apptimize.OnTestEnrollmentChangedListener enrollmentListener,
                        final List<Apptimize.OnExperimentsProcessedListener> processedListeners,
                        ConfigResult dataSource,
                        String deviceId,
                        String appKey,
                        String userId,
                        final Map<String, Object> serverOverrides,
                        final Map<String, Object> testModeOverrides,
                        Storage storage,
                        Storage pendingStorage,
                        Cache preprocessor,
                        SyncScheduler syncScheduler,
                        Context context,
                        LifecycleController settings,
                        UserConfigProvider userConfigProvider,
                        boolean offlineMode,
                        boolean reflectionEnabled,
                        boolean forceRefresh,
                        boolean preventSync) {

        // The dispatcher is read first; persistUserState later takes the session id and timestamp
        // from it.
        clockSource = settings.getDispatcher();
        this.stateStore = stateStore;
        this.eventRecorder = eventRecorder;
        this.remoteSettingsStore = remoteSettingsStore;
        this.metricsStore = metricsStore;
        this.overrideStore = overrideStore;
        this.booleanFlagStore = booleanFlagStore;
        this.segmentStore = segmentStore;
        this.enrollmentStore = enrollmentStore;
        this.dataSource = dataSource;
        this.appKey = appKey;
        this.userId = userId;
        this.syncScheduler = syncScheduler;
        this.context = context;
        this.settings = settings;

        // The listener lists are created before any hook, tracker or runner is set up, so
        // callbacks that arrive during construction find them non-null.
        this.sourceListeners = new CopyOnWriteArrayList<>();
        this.experimentsProcessedListeners = new CopyOnWriteArrayList<>();
        this.experimentEventListeners = new CopyOnWriteArrayList<>();
        this.experimentRunListener = experimentRunListener;

        // A null list of processed listeners just means the session starts with none.
        if (processedListeners != null) {
            this.experimentsProcessedListeners.addAll(processedListeners);
        }

        this.testRunListener = testRunListener;
        this.enrollmentListener = enrollmentListener;
        this.offlineMode = offlineMode;
        this.userConfigProvider = userConfigProvider;
        this.reportedTestIds = new HashSet<>();
        this.reflectionEnabled = reflectionEnabled;
        this.forceRefresh = forceRefresh;
        asyncExecutor = ThreadPools.serial;

        // The reflective hooks are looked up before the tracker starts; a lookup failure is only
        // logged, and construction continues.
        loadInstantUpdateHooks();
        instantUpdateTracker = new InstantUpdateTracker();
        instantUpdateTracker.start();

        // Builds the ActionInvoker that adjustPendingCount uses to post the count change when the
        // service runs in another process; if the method lookup fails, it is logged and the proxy
        // is still built.
        ReflectionProxyFactory proxyFactory = new ReflectionProxyFactory(this);
        try {
            proxyFactory.register(STRINGS[23], SessionState.class.getDeclaredMethod("", Integer.class));
        } catch (NoSuchMethodException ex){
            Logger.logReleaseErrorThrowable(TAG, STRINGS[24], ex);
        }
        this.proxy = proxyFactory.build(settings.getCore());

        // The segment store reports changes to this session and uses it as its configSource.
        segmentStore.addListener(new SegmentChangeListener(this));
        segmentStore.configSource = this;

        // Attribute sources in order: user config, the segment store's attributes, then the
        // caller's preprocessor; the sync manager receives them in this order.
        List preprocessors = new ArrayList<>();
        preprocessors.add(new UserConfigAttributeSource(userConfigProvider));
        preprocessors.add(segmentStore.getAttributeSource());
        preprocessors.add(preprocessor);

        experimentRunner = new ApptimizeSyncManager(
                stateStore,
                storage,
                pendingStorage,
                preprocessors,
                this,
                userConfigProvider,
                booleanFlagStore,
                appKey, userId,
                deviceId,
                settings,
                new VariableMapSource(segmentStore));

        // Attached only after experimentRunner exists, because scheduler callbacks into this
        // session can reach the runner.
        syncScheduler.attach(this);

        // RunnerCallback is registered so that runner results reach this session.
        experimentRunner.addObserver(new RunnerCallback(this));

        // The non-short-circuit | applies both namespaces even when the first returns true; with
        // || the test-mode overrides would be skipped whenever server overrides changed.
        boolean overridesApplied =
                overrideStore.applyOverrides(KeyNamespace.SERVER, serverOverrides) |
                overrideStore.applyOverrides(KeyNamespace.TEST_MODE, testModeOverrides);

        if (overridesApplied) {
            // Refresh the enrolled tests' attributes when overrides were applied
            List<Filter> attrsToRefresh = new LinkedList<>();
            // One Filter per enrolled test, carrying test id, phase and variant index; when
            // DebugFlags.stopEarly is set, only the first is collected.
            for (Long id : this.getEnrolledIds()) {
                attrsToRefresh.add(this.getFilter(id));
                if (DebugFlags.stopEarly) {
                    Task.counter++;
                    break;
                }
            }
            // Resends results for the enrolled tests so the recorder sees attributes that reflect
            // the new overrides.
            eventRecorder.sendResults(this.getEnrolledIds(), attrsToRefresh);
        }

        deferredTask = new InitialSyncTask(this);
        // The stored state, if any, decides both the starting pinned ids and whether the initial
        // sync may be deferred.
        ExperimentSource existingState = stateStore.get();
        if (existingState == null) {
            pinnedTestIds = new HashSet<>();
        } else {
            pinnedTestIds = existingState.getPinnedTestIds();
            Logger.logReleaseInfo(TAG, STRINGS[25] + pinnedTestIds.toString());
        }

        // The initial sync runs now unless preventSync is set and stored state exists:
        // preventSync=true with nothing stored still runs it, and preventSync=true with stored
        // state leaves it for runDeferredIfReady.
        if (!preventSync || existingState == null) {
            this.deferredTask.run();
            deferredTask = null;
        }
    }

    /**
     * Runs the deferred initial sync at most once: if a snapshot already exists, the task is
     * dropped instead, and the field is cleared in every case so later calls do nothing.
     */
    public void runDeferredIfReady() {
        if (getCurrentExperiments() != null) {
            deferredTask = null;
        }

        if (deferredTask != null) {
            deferredTask.run();
        }

        deferredTask = null;
    }

    /**
     * Sends an unenrolled notice with reason CUSTOMER_USER_ID_CHANGED for each enrollment in the
     * given snapshot; a null snapshot sends none.
     */
    private void unenrollStaleTests(ExperimentState oldState) {
        if(oldState == null) {
            return;
        }
        final Set<Long> enrolledIds = oldState.getEnrolledIds();
        for (ABVariant test : oldState.getEnrollmentsFor(enrolledIds)) {
            notifyUnenrolled(test, Apptimize.UnenrollmentReason.CUSTOMER_USER_ID_CHANGED);

            if (DebugFlags.stopEarly) {
                break;
            }
        }
    }

    /**
     * ExperimentState.reconcile compares the two snapshots and reports changes through an
     * EnrollmentListener bound to this session.
     */
    private void reconcileEnrollments(ExperimentState oldState, ExperimentState newState) {
        ExperimentState.reconcile(oldState, newState, new EnrollmentListener(this));
    }

    /**
     * Requests a full experiments update whose follow-up is a NoOpTask; pinning changes use it.
     */
    synchronized final void scheduleStateRefresh() {
        requestExperimentsUpdate(new NoOpTask());
    }

    /**
     * Takes the current results, wraps the follow-up in a CompleteResultsTask, and hands both to
     * the runner together with pinned ids, forceRefresh and a fresh request context.
     */
    private synchronized void requestExperimentsUpdate(Task followUpTask) {
        final ExperimentResults currentResults = metricsStore.getResults();
        final Task workTask = new CompleteResultsTask(this, currentResults, followUpTask);

        ExperimentConfig contextConfig = buildRequestContext();
        experimentRunner.applyServerState(currentResults, pinnedTestIds, forceRefresh, contextConfig, workTask);
    }

    /**
     * Stores the previous snapshot in the enrollment store, then syncs at once if the server is
     * ahead or events are waiting; for example, server version 5 against local version 4 triggers
     * syncNow.
     */
    private synchronized void applyServerResponse(ExperimentResults serverResults) {
        Logger.logDebug(TAG, STRINGS[64]);

        ExperimentState previousState = this.getCurrentExperiments();
        if (previousState != null) {
            enrollmentStore.update(previousState);
        }

        boolean hasOutstanding = (serverResults.getVersion() > metricsStore.getVersion()) || eventRecorder.hasStoredEvents();
        if (hasOutstanding) {
            syncScheduler.syncNow();
        }
    }

    /**
     * Same inputs as applyServerMetadata, but the runner's syncStateInternal is given force and a
     * null completion task.
     */
    synchronized void applyMetadata(ExperimentData metaData, final String urlHash, String etag, final boolean force) {
        if (shutdown) {
            return;
        }

        ExperimentResults currentResults = metricsStore.getResults();
        ExperimentConfig contextConfig = buildRequestContext();
        experimentRunner.syncStateInternal(metaData, urlHash, etag, force, currentResults, pinnedTestIds, forceRefresh, contextConfig, null);
    }

    /**
     * Queues the work on asyncExecutor and returns at once; unlike the synchronous variants, it
     * does not check shutdown itself.
     */
    void applyMetadataAsync(ExperimentData metaData, String urlHash, String etag, boolean force) {
        asyncExecutor.execute(new RefreshMetaDataTask(this, metaData, urlHash, etag, force));
    }

    /**
     * Applies the metadata that the server sent, with a callback for when processing is done.
     */
    public synchronized void applyServerMetadata(ExperimentData metaData, String urlHash, String etag, Task onComplete) {
        if (shutdown) {
            return;
        }

        ExperimentResults currentResults = metricsStore.getResults();
        ExperimentConfig contextConfig = buildRequestContext();
        experimentRunner.syncWithState(metaData, urlHash, etag, currentResults, pinnedTestIds, forceRefresh, contextConfig, onComplete);
    }

    /**
     * Hands the metadata to the runner as remote state; it is ignored after shutdown.
     */
    public synchronized void applyPendingMetadata(ExperimentData metaData) {
        if (shutdown) {
            return;
        }

        experimentRunner.applyRemoteState(metaData);
    }

    /**
     * Asks the runner to revert to its base state; it is ignored after shutdown.
     */
    public synchronized void dropPendingMetadata() {
        if (shutdown) {
            return;
        }
        experimentRunner.revertToBaseState();
    }

    /**
     * Runs after the runner has produced a new state: it refreshes event filtering, re-sends
     * enrollment state, merges results, applies startup overrides, then schedules a sync and
     * notifies listeners.
     */
    private synchronized void refreshExperiments(boolean hasPendingState, ExperimentResults provisionalResults) {
        // The enabled event types from the user config become both the recorder's filter and the
        // allowedEventTypes checked by trackEventWithType and stripUnknownKeys.
        allowedEventTypes = userConfigProvider.getConfig().getEnabledEventTypes();
        eventRecorder.applyFilters(allowedEventTypes);

        // Clearing the reported ids lets each enrolled test be reported again once under the new
        // state.
        reportedTestIds.clear();
        List<Filter> attrsToRefresh = new LinkedList<>();
        for (Long l : getEnrolledIds()) {
            attrsToRefresh.add(getFilter(l));
            if (DebugFlags.stopEarly) {
                break;
            }
        }
        // A pending state reports version -1 to the recorder; otherwise the current container's
        // version is used.
        if (hasPendingState) {
            eventRecorder.updateState(-1, getEnrolledIds(), attrsToRefresh);
        } else {
            int version = getCurrentState().getContainer().getVersion();
            eventRecorder.updateState(version, getEnrolledIds(), attrsToRefresh);
        }

        // The enrollment store receives the new snapshot before the provisional results are merged
        // into the metrics store.
        enrollmentStore.update(getCurrentExperiments());
        metricsStore.merge(provisionalResults.getExperimentsById(), provisionalResults.getExperiments());

        Map<String, Object> startAttrs;
        // A failing data source must not abort the refresh, so startup overrides fall back to an
        // empty map.
        try {
            startAttrs = dataSource.getStartAttributes();
        } catch (RuntimeException e) {
            Logger.logErrorThrowable(TAG, STRINGS[31], e);
            startAttrs = new HashMap<>();
        }
        // Results are re-sent only when the startup overrides actually changed something.
        boolean overridesApplied = this.overrideStore.applyOverrides(KeyNamespace.STARTUP, startAttrs);
        if (overridesApplied) {
            eventRecorder.sendResults(getEnrolledIds(), attrsToRefresh);
        }

        syncScheduler.scheduleSync();

        // The callback task is posted before the processed listeners are notified.
        this.postRefreshTask();
        this.notifyExperimentsProcessed();
    }

    /**
     * Submits a ScheduleCallbackTask to the shared callbacks pool rather than running it on the
     * caller's thread.
     */
    final synchronized void postRefreshTask() {
        ThreadPools.callbacks.submit(new ScheduleCallbackTask(this));
    }

    /**
     * Caches are cleared and the listener list is copied under the lock; the listeners run later
     * on the main thread with that copy, so adding or removing listeners afterwards does not
     * affect this round.
     */
    final void notifyExperimentsProcessed() {
        List<Apptimize.OnExperimentsProcessedListener> onExperimentsProcessedListeners;
        synchronized (this) {
            Logger.logVerbose(TAG, STRINGS[0]);
            cachedTestInfo = null;
            cachedWinnerInfo = null;

            onExperimentsProcessedListeners = new LinkedList<>(experimentsProcessedListeners);
        }
        AppUtils.runOnMainThread(new NotifyExperimentsProcessedTask(onExperimentsProcessedListeners));
    }

    /** Notify the enrollment listener that the user is unenrolled. */
    private void notifyUnenrolled(final ABVariant variant, final Apptimize.UnenrollmentReason reason) {
        Apptimize.OnTestEnrollmentChangedListener localEnrollmentListener;
        synchronized (this) {
            Logger.logVerbose(TAG, STRINGS[13]);
            cachedTestInfo = null;
            cachedWinnerInfo = null;
            localEnrollmentListener = enrollmentListener;
        }
        if (localEnrollmentListener != null) {
            final ApptimizeTestInfo info = buildTestInfo(variant);
            AppUtils.runOnMainThread(new NotifyUnenrolledTask(localEnrollmentListener, info, reason));
        }
    }

    /** Notify the enrollment listener that the user is enrolled. */
    private void notifyEnrolled(final ABVariant variant) {
        Apptimize.OnTestEnrollmentChangedListener localEnrollmentListener;
        synchronized (this) {
            Logger.logVerbose(TAG, STRINGS[22]);
            cachedTestInfo = null;
            cachedWinnerInfo = null;
            localEnrollmentListener = enrollmentListener;
        }
        if (localEnrollmentListener != null) {
            final ApptimizeTestInfo info = buildTestInfo(variant);
            AppUtils.runOnMainThread(new EnrollmentNotifyTask(localEnrollmentListener, info));
        }
    }

    /**
     * Snapshot of the current state to pass along with an experiments request.
     */
    final synchronized ExperimentConfig buildRequestContext() {
        int version = 0;
        if (getCurrentState() != null) {
            version = getCurrentState().getContainer().getVersion();
        }
        return new ExperimentConfig(
            this.dataSource,
            this.getUserAttributes(),
            this.getDeviceAttributes(),
            this.getBooleanFlags(),
            this.getRemoteSettings(),
            this.getSegmentGroups(),
            userConfigProvider.getConfig(),
            version
        );
    }

    /**
     * Add a pinned test id.
     * @param testID - The id of the test to pin.
     */
    public synchronized void addPinnedTest(Long testID) {
        if (shutdown) {
            return;
        }

        pinnedTestIds.add(testID);
        scheduleStateRefresh();
        persistState();
    }

    /**
     * Remove a pinned test id.
     * @param testID - The id of the test to unpin.
     */
    public synchronized void removePinnedTest(Long testID) {
        if (shutdown) {
            return;
        }

        pinnedTestIds.remove(testID);
        scheduleStateRefresh();
        persistState();
    }

    /**
     * Removes all pinned test ids.
     */
    public synchronized void clearPinnedTests() {
        if (shutdown) {
            return;
        }

        pinnedTestIds.clear();
        scheduleStateRefresh();
        persistState();
    }

    /**
     * Registers a source listener.
     *
     * @param sourceListener The listener to add.
     */
    public synchronized void addSourceListener(SourceListener sourceListener) {
        this.sourceListeners.add(sourceListener);
    }

    /** Adds an experiment event listener */
    public synchronized void addExperimentEventListener(ExperimentEventListener listener) {
        this.experimentEventListeners.add(listener);
    }

    /**
     * Replaces the stored source with a copy carrying the current pinned ids; without stored
     * state, it only logs an error.
     */
    public synchronized void persistState(){
        if (shutdown) {
            return;
        }

        ExperimentSource existing = stateStore.get();
        if (existing == null) {
            Logger.logError(TAG, STRINGS[59]);
            return;
        }
        ExperimentSource updated = existing.withPinnedTestIds(pinnedTestIds);
        stateStore.set(updated);
    }

    /**
     * Stores the dispatcher's current session id and timestamp in the saved source; without stored
     * state, it only logs an error.
     */
    public synchronized void persistUserState(){
        if (shutdown) {
            return;
        }

        ExperimentSource existing = stateStore.get();
        if (existing == null) {
            Logger.logError(TAG, STRINGS[27]);
            return;
        }
        existing = existing.withSession(clockSource.getSessionId(), clockSource.getTimestamp());
        stateStore.set(existing);
    }

    /**
     * Returns null when no state has been stored.
     */
    public synchronized Long getStoredCursor() {
        ExperimentSource store = stateStore.get();
        if (store != null) {
            return store.getCursor();
        }
        return null;
    }

    @Override
    public synchronized long computeChecksum() {
        return pendingCounter;
    }

    /**
     * Outside the service process, the delta is posted through the proxy with the current count
     * and the method returns; in process, it is added, and a retry runs when the sum hits zero,
     * for example +1, +1, -1, -1 gives 1, 2, 1, 0 and retries only on the last call.
     */
    private void adjustPendingCount(Integer delta) {
        Logger.logLocalDebug(TAG, STRINGS[30] + delta);
        if (!settings.getCore().isServiceInProcess()) {
            // Hand the change over to the service's process
            proxy.postEvent(STRINGS[28], computeChecksum(), delta);
            if (!DebugFlags.stopEarly) {
                return;
            }
        }

        pendingCounter += delta;
        Logger.logLocalDebug(TAG, STRINGS[29] + pendingCounter);
        if (pendingCounter != 0) {
            return;
        }

        // The retry takes the instance lock because the method itself is not synchronized.
        synchronized (this){
            experimentRunner.retryPendingSync();
        }
    }

    /**
     * The coordinator reports to this session through a CoordinatorListener.
     */
    public void registerListener(Coordinator coordinator) {
        coordinator.addListener(new CoordinatorListener(this));
    }

    /**
     * Add pending user data to batch in a pending request.
     * @param pendingEvents
     */
    public void addPendingItems(List<AttributeMap> pendingEvents) {
        if (shutdown) {
            return;
        }

        eventRecorder.sendSamples(pendingEvents);
    }

    /**
     * Remove pending user data from the pending request.
     * @param pendingEvents
     */
    public void removePendingItems(List<AttributeMap> pendingEvents) {
        if (shutdown) {
            return;
        }

        eventRecorder.ignoreSamples(pendingEvents);
    }

    /**
     * An enrolled variant takes precedence over a winner or instant-update variant for the same
     * key; null is returned when the key matches neither or no snapshot exists.
     */
    public Variant getExperimentByKey(String key) {
        if (shutdown) {
            return null;
        }

        Long experimentID = null;
        try {
            synchronized (this) {
                ExperimentState state = this.getCurrentExperiments();
                if (state != null) {
                    // The test id is recorded before either lookup, so the access notice fires
                    // even when no variant is returned, provided the key names a known test.
                    experimentID = state.getTestIds().get(key);
                    Variant variant = state.getEnrolledVariants().get(key);
                    if (variant != null) {
                        return variant;
                    }
                    variant = state.getWinnerVariants().get(key);
                    if (variant != null) {
                        if (variant instanceof WinnerVariant) {
                            Logger.logReleaseDebug(TAG, STRINGS[12] + BuildFlags.formatKey(key) + STRINGS[11]);
                        } else {
                            Logger.logReleaseDebug(TAG, STRINGS[9] + BuildFlags.formatKey(key) + STRINGS[10]);
                        }
                        return variant;
                    }
                }
                return null;
            }
        } finally {
            // Notify the event listeners that the variant was accessed.
            if (experimentID != null) {
                // The finally block runs after the synchronized block has exited, so the listeners
                // are called without the lock held.
                notifyVariantAccessed(experimentID);
            }
        }
    }

    /**
     * Iterates the copy-on-write list without locking; with DebugFlags.stopEarly, only the first
     * listener is called.
     */
    private void notifyVariantAccessed(long experimentID) {
        for (ExperimentEventListener listener : experimentEventListeners) {
            listener.onVariantAccessed(experimentID);
            if (DebugFlags.stopEarly) {
                return;
            }
        }
    }

    /**
     * Same iteration rule as notifyVariantAccessed, forwarding name, type and attributes.
     */
    private void notifyEventListeners(String eventName, Target eventType, Map<String, Object> attributes) {
        for (ExperimentEventListener listener : experimentEventListeners) {
            listener.onEvent(eventName, eventType, attributes);
            if (DebugFlags.stopEarly) {
                return;
            }
        }
    }

    /**
     * Reads the snapshot and both listeners under the lock, then logs and posts the callbacks
     * outside it; nothing is sent when there is no snapshot or its container is not
     * ExperimentData.
     */
    private void notifyRunListeners(Long testId, boolean firstRun) {
        Apptimize.OnExperimentRunListener localExperimentRunListener;
        Apptimize.OnTestRunListener localTestRunListener;
        ABVariant variant;
        ApptimizeTestInfo testInfo;
        synchronized (this) {
            ExperimentState state = this.getCurrentExperiments();
            if (state == null ) {
                return;
            }

            localExperimentRunListener = experimentRunListener;
            localTestRunListener = testRunListener;

            ExperimentContainer experiments = state.getSource().getContainer();
            if (experiments instanceof ExperimentData) {
                ExperimentData newState = (ExperimentData) experiments;
                variant = newState.findVariant(testId);
                testInfo = buildTestInfo(variant);
                // On a first run only, the tracking hooks fire and the tracker records two entries
                // for this test, one with false and one with true.
                if (firstRun) {
                    invokeTrackingHooks(variant);
                    Set newlyInstantUpdatedTests = new HashSet<>();
                    newlyInstantUpdatedTests.add(InstantUpdateTracker.entry(testInfo, Boolean.valueOf(false)));
                    newlyInstantUpdatedTests.add(InstantUpdateTracker.entry(testInfo, Boolean.valueOf(true)));
                    instantUpdateTracker.record(newlyInstantUpdatedTests);
                }

                if (DebugFlags.stopEarly) {
                    variant = null;
                    testInfo = null;
                }
            } else {
                variant = null;
                testInfo = null;
            }
        }

        // The experiment callback needs a variant; the test callback below needs test info, and
        // each also needs its own listener.
        if (variant != null) {
            Analytics.logMessage(STRINGS[35] + firstRun + STRINGS[34] + (localExperimentRunListener != null ? STRINGS[37] : STRINGS[36]) + " " + variant.getTestId() + "" + variant.getTestName() + "" + variant.getVariantName());

            if (localExperimentRunListener != null) {
                AppUtils.runOnMainThread(new NotifyExperimentRunTask(localExperimentRunListener, variant, firstRun));
            }
        }

        if (testInfo != null && localTestRunListener != null) {
            AppUtils.runOnMainThread(new TestRunNotifier(localTestRunListener, testInfo, firstRun));
        }
    }

    /**
     * Enrolls only keys that are both known to the snapshot and present among its enrolled
     * variants; each step returns quietly when its lookup fails.
     */
    public synchronized void enrollByKey(String key) {
        if (shutdown) {
            return;
        }

        Logger.logVerbose(TAG, STRINGS[15]);

        cachedTestInfo = null;
        cachedWinnerInfo = null;

        final ExperimentState state = getCurrentExperiments();
        if (state == null) {
            return;
        }

        final Long id = state.getTestIds().get(key);
        if (id == null) {
            return;
        }

        final ABVariant active = findTestById(id);
        if (active == null) {
            return;
        }

        if (state.getEnrolledVariants().containsKey(key)) {
            // recordEnrollment's result marks the first run for this test and variant index and is
            // passed on to the run listeners.
            boolean firstRun = enrollmentStore.recordEnrollment(id, active.getVariantIndex());
            // Trigger analytics but not multiple times
            if (reportedTestIds.add(id)){
                if (Analytics.delegate != null) {
                    Analytics.logMessage(STRINGS[14] + id + "" + active.getTestName() + "" + active.getVariantName());
                }
                metricsStore.recordEnrollment(id);

                eventRecorder.recordAction(getFilter(id));

                notifyRunListeners(id, firstRun);
                persistVariantOverrides(id);
                syncScheduler.scheduleSync();
            }
        }
    }

    /**
     * Prefers the runner's current source and falls back to the snapshot's source; returns null
     * when no source is found or the container is not ExperimentData.
     */
    private ABVariant findTestById(long id){
        ExperimentSource experiments = experimentRunner.getCurrentState();
        if (experiments == null) {
            experiments = getCurrentExperiments().getSource();
            if (experiments == null) {
                return null;
            }
        }
        final ExperimentContainer runningState = experiments.getContainer();
        if (!(runningState instanceof ExperimentData)) {
            return null;
        }
        return ((ExperimentData)runningState).findVariant(id);
    }

    /**
     * An unknown id still yields a Filter, with -1 for phase and variant index, so callers
     * building filter lists get one per id.
     */
    private Filter getFilter(long id) {
        ABVariant variant = findTestById(id);
        return variant == null
                ? new Filter(id, -1L, -1L)
                : new Filter(variant.getTestId(), variant.getPhase(), variant.getVariantIndex());
    }
    /**
     * Stores the variant index as an override for the test and for its variant, unless both are already set.
     * @param id - the test id to persist.
     */
    private void persistVariantOverrides(long id) {
        final ABVariant active = findTestById(id);
        if (active == null) {
            return;
        }

        if (active.getVariantIndex() != -1) {
            // The two keys combine the test id, or the variant id, with the phase; if either key
            // is missing, both are written with the same index.
            final String activeTestKey = "" + id + "" + active.getPhase();
            final String chainTestKey = "" + active.getVariantId() + "" + active.getPhase();
            if (overrideStore.getValue(KeyNamespace.VARIANT, activeTestKey) == null
                    || overrideStore.getValue(KeyNamespace.VARIANT, chainTestKey) == null) {
                Logger.logReleaseVerbose(TAG, STRINGS[7] + activeTestKey + STRINGS[6] + chainTestKey + STRINGS[4] + String.valueOf(active.getVariantIndex()));
                setOverrideValue(KeyNamespace.VARIANT, activeTestKey, new Integer(active.getVariantIndex()));
                setOverrideValue(KeyNamespace.VARIANT, chainTestKey, new Integer(active.getVariantIndex()));
                if (!DebugFlags.stopEarly) {
                    return;
                }
            }
            Logger.logReleaseVerbose(TAG, STRINGS[5]);
        }
    }

    /**
     * After shutdown, this only logs; a repeat id since the last refresh is logged and returns
     * before the access notice, while a first call records metrics even for tests that are not
     * enrolled.
     */
    public void enrollById(long id) {
        if (shutdown) {
            Analytics.logMessage(STRINGS[39] + id);
        } else {
            Analytics.logMessage(STRINGS[41] + id);
            synchronized (this) {
                // Trigger analytics but not multiple times
                if (!reportedTestIds.add(id)) {
                    Analytics.logValue(STRINGS[42], Long.valueOf(id));
                    if (getEnrolledIds().contains(id)) {
                        Analytics.logValue(STRINGS[40], Long.valueOf(id));
                    }
                    return;
                }
            }

            try {
                synchronized (this) {
                    metricsStore.recordEnrollment(id);

                    // Only enrolled tests get an action record, a first-run check, run callbacks
                    // and variant overrides; a missing variant counts as not a first run.
                    if (getEnrolledIds().contains(id)) {
                        Analytics.logValue(STRINGS[38], Long.valueOf(id));
                        eventRecorder.recordAction(getFilter(id));
                        ABVariant variant = findTestById(id);
                        boolean firstRun = variant != null ? enrollmentStore.recordEnrollment(id, variant.getVariantIndex()) : false;
                        notifyRunListeners(id, firstRun);
                        persistVariantOverrides(id);
                    }

                    syncScheduler.scheduleSync();
                }
            } finally {
                // Runs even if the enrollment steps throw, so listeners still see the access.
                notifyVariantAccessed(id);
            }
        }
    }

    /**
     * Record an analytics value associated with an event.
     * @param eventName
     * @param value
     */
    public void trackValueEvent(String eventName, double value) {
        if (shutdown) {
            return;
        }

        synchronized (this) {
            metricsStore.addValue(eventName, value);
            Map<String,Object> attrs = new HashMap<>();
            attrs.put(STRINGS[43], value);
            eventRecorder.trackEvent(eventName, Target.ALWAYS_ENABLED, attrs);
            notifyEventListeners(eventName, Target.ALWAYS_ENABLED, attrs);
            syncScheduler.scheduleSync();
        }
    }

    /**
     * Record an event without a value.
     * @param eventName
     */
    public void trackSimpleEvent(String eventName) {
        if (shutdown) {
            return;
        }

        synchronized (this) {
            metricsStore.addValue(eventName, 1.0);
            Map<String,Object> attrs = new HashMap<>();
            eventRecorder.trackEvent(eventName, Target.ALWAYS_ENABLED, attrs);
            notifyEventListeners(eventName, Target.ALWAYS_ENABLED, attrs);
            syncScheduler.scheduleSync();
        }
    }

    /**
     * Logs and then throws on a null name; types missing from allowedEventTypes are dropped
     * silently, while a null allowedEventTypes first calls sendAll and lets every type through.
     */
    public void trackEventWithType(String eventName, Target type, Map<String, Object> attributes) {
        if (shutdown) {
            return;
        }

        if (Analytics.delegate != null) {
            Analytics.logMessage(STRINGS[62] + type + STRINGS[60] + (eventName == null ? STRINGS[63] : eventName) + "");
        }

        if (eventName == null) {
            throw new NullPointerException(STRINGS[61]);
        }

        if (allowedEventTypes == null) {
            eventRecorder.sendAll();
        } else if (!allowedEventTypes.contains(type)) {
            return;
        }

        // Listeners are notified before the lock is taken and before the event is recorded.
        notifyEventListeners(eventName, type, attributes);
        synchronized (this) {
            // Paired types are recorded but not counted; any other type is counted under its V3
            // prefix plus the key from buildEventKey.
            if (type != Target.PAIRED_FIRST && type != Target.PAIRED_SECOND) {
                String key = type.getV3Prefix() + buildEventKey(eventName, type, attributes);
                metricsStore.addValue(key, 1.0);
            }
            eventRecorder.trackEvent(eventName, type, attributes);
            syncScheduler.scheduleSync();
        }
    }

    /**
     * Only the two keyed types build a key from attributes; any other type uses the event name as
     * its key.
     */
    private static String buildEventKey(String eventName, Target type, Map<String, Object> attributes) {
        if (type != Target.FIRST_KEYED && type != Target.SECOND_KEYED) {
            // Only these event types build their key from the attributes
            return eventName;
        }
        // Up to three attribute values are joined, each only when its attribute is present, and a
        // separator is inserted only after a non-empty part; the middle part depends on which of
        // two values a type attribute holds.
        String mutatedKey = "";
        if (attributes.containsKey(STRINGS[77])) {
            mutatedKey += attributes.get(STRINGS[69]);
        }
        if (STRINGS[79].equals(attributes.get(STRINGS[66]))) {
            if (attributes.containsKey(STRINGS[65])) {
                if (mutatedKey.length() > 0) {
                    mutatedKey += STRINGS[80];
                }
                mutatedKey += attributes.get(STRINGS[76]);
            }
        } else if (STRINGS[67].equals(attributes.get(STRINGS[74]))) {
            if (attributes.containsKey(STRINGS[70])) {
                if (mutatedKey.length() > 0) {
                    mutatedKey += STRINGS[71];
                }
                mutatedKey += attributes.get(STRINGS[75]);
            }
        }
        // When the last attribute is absent, only the parts collected so far form the key.
        if (!attributes.containsKey(STRINGS[68])) {
            return mutatedKey;
        }
        if (mutatedKey.length() > 0) {
            return mutatedKey + STRINGS[72] + attributes.get(STRINGS[78]) + "";
        }
        return mutatedKey + attributes.get(STRINGS[73]);
    }

    /**
     * Record an event and associated attributes
     *
     * @param eventName
     * @param attributes
     */
    public void trackEventWithParams(String eventName, Map<String, Object> attributes) {
        if (this.shutdown) {
            return;
        }

        synchronized (this) {
            eventRecorder.recordMessage(eventName, attributes);
            syncScheduler.scheduleSync();
        }
    }

    /**
     * Like trackSimpleEvent, except that the listeners are called before the lock is taken.
     */
    public void trackEventByName(String name) {
        if (this.shutdown) {
            return;
        }

        Map map = new HashMap();
        notifyEventListeners(name, Target.ALWAYS_ENABLED, map);
        synchronized (this) {
            metricsStore.addValue(name, 1.0);
            eventRecorder.trackEvent(name, Target.ALWAYS_ENABLED, map);
            syncScheduler.scheduleSync();
        }
    }

    /**
     * Record an accumulated analytics value associated with an event.
     * @param eventName
     * @param value
     */
    public void trackAccumulatedEvent(String eventName, double value) {
        if (shutdown) {
            return;
        }

        synchronized (this) {
            metricsStore.accumulateValue(eventName, value);
            Map<String, Object> attrMap = new HashMap<>();
            attrMap.put(STRINGS[3], value);
            eventRecorder.trackEvent(eventName, Target.ALWAYS_ENABLED, attrMap);
            notifyEventListeners(eventName, Target.ALWAYS_ENABLED, attrMap);
            syncScheduler.scheduleSync();
        }
    }

    /**
     * Uploads the pending events and results, if there is anything to upload.
     */
    public void uploadPendingData() {
        if (shutdown) {
            return;
        }

        ExperimentSource localCurrentState;
        ExperimentResults currentResults;
        Map<String, Object> overrides;
        Map<String, Object> user;
        long expVersion;
        List<JSONObject> events;
        List uploadUrls;
        synchronized(this) {
            localCurrentState = experimentRunner.getCurrentState();
            if (localCurrentState == null) {
                Logger.logInfo(TAG, STRINGS[33]);
                return;
            }

            currentResults = metricsStore.getResults();
            overrides = overrideStore.getOverrides();
            user = overrideStore.getUserAttributes();
            expVersion = metricsStore.getVersion();
            events = eventRecorder.loadStoredEvents();

            // Event attributes of disallowed types are removed before the events leave the
            // session.
            stripUnknownKeys(events);

            uploadUrls = localCurrentState.getContainer().getPendingItems();
            if (uploadUrls == null || uploadUrls.size() == 0) {
                Logger.logInfo(TAG, STRINGS[32]);
                return;
            }
        }

        HttpURLConnection connection = syncScheduler.upload(uploadUrls, localCurrentState, currentResults, overrides,
            user, expVersion, events, getCurrentExperiments());
        // Results are marked uploaded, and events handed to the recorder, only when the scheduler
        // returns a connection.
        if (connection != null) {
            metricsStore.markUploaded(currentResults);
            eventRecorder.uploadEvents(events, connection);
        }
    }

    /**
     * Strip event items from events collection which do not belong to a list of allowed events
     * @param events List of events which need to be cleared from not allowed event types
     */
    protected void stripUnknownKeys(List<JSONObject> events) {
        for(JSONObject eventObject : events) {
            JSONObject attributes = eventObject.optJSONObject(STRINGS[26]);
            if(attributes != null) {
                Iterator<String> keysIterator = attributes.keys();
                while(keysIterator.hasNext()) {
                    String key = keysIterator.next();
                    String targetValue = key.substring(0, 1);
                    Target eventType = DebugFlags.eventTypes.get(targetValue);
                    if (eventType != null && !allowedEventTypes.contains(eventType)) {
                        keysIterator.remove();
                    }
                    if (DebugFlags.stopEarly) {
                        break;
                    }
                }
            }

            if (DebugFlags.stopEarly) {
                break;
            }
        }
    }

    /**
     * The flag is set first, so calls that check it stop before the recorder, metrics store and
     * scheduler are shut down.
     */
    public synchronized void shutdown() {
        shutdown = true;
        eventRecorder.stop();
        metricsStore.shutdown();
        syncScheduler.shutdown();
    }

    /**
     * Returns a new empty list after shutdown or when the runner has no snapshot; otherwise it
     * returns the snapshot's event list.
     */
    public synchronized List<ConfigFlags> getRunningExperiments() {
        if (shutdown) {
            return new ArrayList<>();
        }

        ExperimentState currentState = experimentRunner.getLastSnapshot();
        if (currentState == null) {
            return new ArrayList<>();
        }
        return currentState.getEvents();
    }

    public synchronized ExperimentSource getCurrentState(){
        return experimentRunner.getCurrentState();
    }

    // Config API

    /** Assign new server overrides */
    public synchronized void setServerOverrides(Map<String, Object> newOverrides) {
        applyOverrides(KeyNamespace.SERVER, newOverrides);
    }

    public synchronized Object getOverrideValue(KeyNamespace namespace, String key) {
        return overrideStore.getValue(namespace, key);
    }

    /**
     * Wraps the pair in a SingleOverrideMap so one value follows the same path as a whole map.
     */
    public synchronized void setOverrideValue(KeyNamespace namespace, String key, Object value) {
        applyOverrides(namespace, new SingleOverrideMap(key, value));
    }

    /**
     * A sync is scheduled only when the store reports a change and the namespace is not VARIANT.
     */
    public synchronized void applyOverrides(KeyNamespace namespace, Map<String, Object> overrides) {
        if (shutdown) {
            return;
        }
        boolean didUpdate = overrideStore.applyOverrides(namespace, overrides);
        if (!didUpdate || namespace == KeyNamespace.VARIANT) {
            return;
        }
        scheduleOverrideSync(STRINGS[8]);
    }

    /**
     * A one-namespace form of commitOverrides.
     */
    public synchronized void applyOverride(KeyNamespace namespace){
        commitOverrides(Arrays.asList(namespace));
    }

    /**
     Commit the overrides of the given namespaces.
     */
    public synchronized void commitOverrides(List<KeyNamespace> namespaces) {
        if(shutdown) {
            return;
        }
        for(KeyNamespace key : namespaces) {
            overrideStore.commit(key);
            if (DebugFlags.stopEarly) {
                break;
            }
        }
        scheduleOverrideSync(STRINGS[48]);
    }

    /**
     * Requests an update only when the runner holds a state whose container is ExperimentData; the
     * message travels in the follow-up VariantDebugLogTask.
     */
    private synchronized void scheduleOverrideSync(String message) {
        ExperimentSource localState = experimentRunner.getCurrentState();
        if (localState == null) {
            return;
        }
        boolean hasEnabledTests = localState.getContainer() instanceof ExperimentData;
        if (!hasEnabledTests) {
            return;
        }
        requestExperimentsUpdate(new VariantDebugLogTask(this, message));
    }

    /** Side effect! Sets the tracking hook instances! */
    private synchronized void loadInstantUpdateHooks() {
        try {
            final Class hookClass = Class.forName(STRINGS[19]);
            sendEventMethod = hookClass.getDeclaredMethod(STRINGS[21], String.class, Map.class);
            setUserTestsMethod = hookClass.getDeclaredMethod(STRINGS[18], String.class, String[].class);
            Logger.logReleaseInfo(TAG, STRINGS[17]);
        } catch (ClassNotFoundException e) {
            Logger.logReleaseInfo(TAG, STRINGS[20]);
        } catch (NoSuchMethodException e) {
            Logger.logReleaseError(TAG, STRINGS[16]);
        }
    }

    /**
     * Needs both methods and reflectionEnabled; the methods are invoked with a null target, so
     * they are called as static methods.
     */
    public synchronized void invokeTrackingHooks(ABVariant variant) {
        if (sendEventMethod == null || setUserTestsMethod == null || !reflectionEnabled) {
            return;
        }

        try {
            String eventName = STRINGS[54];
            String testName = variant.getTestName();
            String variantName = variant.getVariantName();
            String eventValue = testName + "" + variantName;
            Map<String, Object> eventAttributes = new HashMap<>();
            eventAttributes.put(STRINGS[56], variant.getTestName());
            eventAttributes.put(STRINGS[57], variant.getVariantName());
            eventAttributes.put(STRINGS[58], eventValue);
            // First sends a single event naming this test and variant, then the list of tests the
            // user has participated in.
            sendEventMethod.invoke(null, eventName, eventAttributes);

            // getTestInfoMap is synchronized on this same instance, so the lock already held here
            // is simply re-entered.
            Map<String, ApptimizeTestInfo> testInfoMap = getTestInfoMap();
            ArrayList<String> testsParticipated = new ArrayList<>();
            for (String key : testInfoMap.keySet()) {
                ApptimizeTestInfo testInfo = testInfoMap.get(key);
                if (testInfo.userHasParticipated()) {
                    testsParticipated.add(testInfo.getTestName() + "" + testInfo.getEnrolledVariantName());
                }
                if (DebugFlags.stopEarly) {
                    break;
                }
            }
            String[] testParticipationList = testsParticipated.toArray(new String[testsParticipated.size()]);

            setUserTestsMethod.invoke(null, eventName, testParticipationList);
        } catch (IllegalAccessException e) {
            Logger.logReleaseError(TAG, STRINGS[53]);
        } catch (InvocationTargetException e) {
            Logger.logReleaseError(TAG, STRINGS[55]);
        }
    }

    /**
     * Dates are set only when their source values exist; a missing VARIANT override for this test
     * id and phase is reported as 0.
     */
    private ApptimizeTestInfo buildTestInfo(ABVariant test) {
        Long testId = test.getTestId();
        Date startDate = null;
        if (test.getStartTime() != null) {
            startDate = AppUtils.toDate(test.getStartTime());
        }
        Date userEnrollmentDate = null;
        Map<Long,Long> dates = enrollmentStore.getEnrollmentDates();
        if (dates.containsKey(testId)) {
            userEnrollmentDate = AppUtils.toDate(dates.get(testId));
        }
        String overrideKey = "" +
            testId + "" +
            test.getPhase();
        Integer variantOverride = (Integer) overrideStore.getValue(KeyNamespace.VARIANT, overrideKey);
        if (variantOverride == null) {
            variantOverride = 0;
        }
        ApptimizeTestInfo testInfo = new ApptimizeTestInfo(
            test.getTestName(),
            test.getVariantId(),
            test.getTestType(),
            test.getVariantName(),
            testId,
            startDate,
            userEnrollmentDate,
            enrollmentStore.hasParticipated(testId),
            test.getPhase(),
            test.getVariantIndex(),
            variantOverride,
            getUserId(),
            getAppKey()
        );
        return testInfo;
    }

    /**
     * Returns the info of the enrolled tests, indexed by test name.
     * @return A map of tests indexed by test name
     */
    public synchronized Map<String, ApptimizeTestInfo> getTestInfoMap() {
        if (cachedTestInfo != null) {
            Logger.logVerbose(TAG, STRINGS[44]);
            return cachedTestInfo;
        }

        Map<String, ApptimizeTestInfo> info = new HashMap<>();
        ExperimentSource localState = experimentRunner.getCurrentState();
        if (localState == null) {
            return Collections.unmodifiableMap(info);
        }

        final ExperimentContainer runningState = localState.getContainer();
        if (!(runningState instanceof ExperimentData)) {
            return Collections.unmodifiableMap(info);
        }

        ExperimentData state = (ExperimentData) runningState;

        Set<Long> enrolledIds = getEnrolledIds();
        // Keyed by test name, so two enrolled tests sharing a name keep only the later one; ids
        // without a variant are logged and skipped.
        for (Long id : enrolledIds) {
            ABVariant test = state.findVariant(id.longValue());
            if (test == null) {
                Logger.logError(TAG, STRINGS[45] + id + STRINGS[47]);
                continue;
            }
            ApptimizeTestInfo testInfo = buildTestInfo(test);
            info.put(test.getTestName(), testInfo);
            if (DebugFlags.stopEarly) {
                break;
            }
        }

        Logger.logVerbose(TAG, STRINGS[46]);
        cachedTestInfo = Collections.unmodifiableMap(info);
        return cachedTestInfo;
    }

    /**
     * Returns the instant update and winner info of the experiments that currently apply, indexed by experiment name.
     * @return A map of infos indexed by experiment name
     */
    public synchronized Map<String, ApptimizeInstantUpdateOrWinnerInfo> getInstantUpdateMap() {
        if (cachedWinnerInfo != null) {
            Logger.logVerbose(TAG, STRINGS[1]);
            return cachedWinnerInfo;
        }

        Map<String, ApptimizeInstantUpdateOrWinnerInfo> info = new HashMap<>();
        ExperimentSource localState = experimentRunner.getCurrentState();
        if (localState == null) {
            return Collections.unmodifiableMap(info);
        }

        ExperimentState actionState = experimentRunner.getLastSnapshot();
        if (actionState == null) {
            return Collections.unmodifiableMap(info);
        }

        final ExperimentContainer runningState = localState.getContainer();
        if (!(runningState instanceof ExperimentData)) {
            return Collections.unmodifiableMap(info);
        }

        ExperimentData myState = (ExperimentData) runningState;

        Collection<Variant> enabledVariants = actionState.getWinnerVariants().values();
        List<ConfigFlags> enabledEntries = actionState.getEvents();
        for (Experiment experiment : myState.getExperiments()) {
            List<? extends BuildFlags> conditions = experiment.getConditions();
            boolean shouldTestRun = false;
            if (conditions == null && !DebugFlags.stopEarly) {
                continue;
            }
            for (BuildFlags condition : conditions) {
                if (condition instanceof Variant && enabledVariants.contains(condition)) {
                    shouldTestRun = true;
                    break;
                }
                if (condition instanceof SingleItemEntry && enabledEntries.contains(((SingleItemEntry)condition).getItem())) {
                    shouldTestRun = true;
                    break;
                }
            }
            if (shouldTestRun) {
                // Keyed by the experiment's source; the update type and the instant-update fields
                // follow isInstantUpdate, while the winner fields are filled only when isWinner is
                // true.
                info.put(experiment.getSource(), new ApptimizeInstantUpdateOrWinnerInfo(
                    experiment.isInstantUpdate() ?
                        UpdateType.INSTANT_UPDATE :
                        UpdateType.WINNER,
                    experiment.isInstantUpdate() ?
                        experiment.getLabel(): null,
                    experiment.isInstantUpdate() ?
                        experiment.getSource(): null,
                    experiment.isWinner() ?
                        experiment.getLabel(): null,
                    experiment.isWinner() ?
                        experiment.getSource(): null,
                    experiment.getStartMillis() == null ? null : AppUtils.toDate(experiment.getStartMillis()),
                    experiment.getEndMillis() == null ? null : AppUtils.toDate(experiment.getEndMillis()),
                    getUserId(),
                    getAppKey()
                ));
            }
            if (DebugFlags.stopEarly){
                break;
            }
        }

        Logger.logVerbose(TAG, STRINGS[2]);

        cachedWinnerInfo = Collections.unmodifiableMap(info);

        return cachedWinnerInfo;
    }

    /**
     * Returns a summary of each variant, indexed by test id.
     * @return A map of variant values indexed by test id
     */
    public synchronized Map<Long, Map<String,Object>> getEventSummaries() {
        Map<Long, Map<String,Object>> summaries = new HashMap<>();
        ExperimentSource localState = experimentRunner.getCurrentState();
        if (localState == null) {
            return Collections.unmodifiableMap(summaries);
        }

        final ExperimentContainer runningState = localState.getContainer();
        if (!(runningState instanceof ExperimentData)) {
            return Collections.unmodifiableMap(summaries);
        }

        for (ABVariant test : ((ExperimentData)runningState).getVariants()) {
            Map<String,Object> map = new HashMap<>();
            map.put(STRINGS[52], test.getTestId());
            map.put(STRINGS[49], test.getVariantName());
            map.put(STRINGS[50], test.getVariantId());
            map.put(STRINGS[51], test.getTestName());
            summaries.put(test.getTestId(), Collections.unmodifiableMap(map));

            if (DebugFlags.stopEarly) {
                break;
            }
        }

        return Collections.unmodifiableMap(summaries);
    }

    /** Called when changing the user id */
    public synchronized void changeUserId(String newId) {
        if (FileUtils.areEqual(this.userId, newId)) {
            // No update
            return;
        }

        // Unenrollment notices are sent from the old snapshot before the id changes, so they
        // describe the previous user.
        unenrollStaleTests(experimentRunner.getLastSnapshot());
        this.userId = newId;
        // The recorder and the runner learn the new id before the user-scoped namespaces are
        // committed, and that commit schedules an override sync.
        eventRecorder.submit(newId);
        experimentRunner.setUserId(newId);

        commitOverrides(Arrays.asList(new KeyNamespace[]{KeyNamespace.SERVER, KeyNamespace.USER_OVERRIDES,
                KeyNamespace.USER_ATTRIBUTES, KeyNamespace.USER_PREFERENCES, KeyNamespace.USER_GROUPS}));

        // Reconciling against a null old state reports the enrollments of the snapshot as it
        // stands after the id change.
        reconcileEnrollments(null, experimentRunner.getLastSnapshot());
    }

    public String getUserId() {
        return userId;
    }

    public String getAppKey() {
        return appKey;
    }

    /** Sets listener for experiment events */
    public synchronized void setExperimentRunListener(final Apptimize.OnExperimentRunListener listener) {
        this.experimentRunListener = listener;
    }

    /** Sets listener for test run events */
    public synchronized void setTestRunListener(final Apptimize.OnTestRunListener listener) {
        this.testRunListener = listener;
    }

    /** Sets listener for test enrollment changes */
    public synchronized void setEnrollmentListener(final Apptimize.OnTestEnrollmentChangedListener listener) {
        this.enrollmentListener = listener;
    }

    /**
     * Adds a listener for experiment data being completely processed.
     *
     * @param listener
     */
    public synchronized void addExperimentsProcessedListener(final Apptimize.OnExperimentsProcessedListener listener) {
        this.experimentsProcessedListeners.add(listener);
    }

    /** Removes listener for notifying on experiment data processing completion */
    public synchronized void removeExperimentsProcessedListener(Apptimize.OnExperimentsProcessedListener listener){
        this.experimentsProcessedListeners.remove(listener);
    }

    /**
     * Delegates to the runner, so it reflects the runner's state rather than the stored one.
     */
    synchronized Set<Long> getEnrolledIds(){
        return experimentRunner.getEnrolledIds();
    }

    public synchronized ConfigResult getDataSource(){
        return dataSource;
    }

    /**
     * The runner's last snapshot, which is a different object from the ExperimentSource returned
     * by getCurrentState.
     */
    public synchronized ExperimentState getCurrentExperiments(){
        return experimentRunner.getLastSnapshot();
    }

    /**
     * User attributes are wrapped as unmodifiable, while the device attribute map is returned as
     * the store provides it.
     */
    public synchronized Map<String, Object> getUserAttributes(){
        return Collections.unmodifiableMap(overrideStore.getUserAttributes());
    }

    public synchronized Map<String, Object> getDeviceAttributes(){
        return overrideStore.getDeviceAttributes();
    }

    public synchronized Map<String, Object> getAttributesFor(EntryFilter filter) {
        return overrideStore.getAttributes(filter);
    }

    public synchronized Map<String, Object> getOverridesFor(KeyNamespace namespace) {
        return overrideStore.getNamespace(namespace);
    }

    public synchronized Map<String, Boolean> getBooleanFlags() {
        return Collections.unmodifiableMap(booleanFlagStore.getFlags());
    }

    public synchronized Map<String, Set<String>> getSegmentGroups() {
        return Collections.unmodifiableMap(segmentStore.getVariableMap());
    }

    public synchronized List<Map<String, Object>> getRemoteSettings() {
        return Collections.unmodifiableList(remoteSettingsStore.getSettings());
    }

    /* Returns a collection of overrides for a particular key namespace */
    public static Map<String, Object> getOverrides(ConfigManager overrideStore, KeyNamespace keyNamespace) {
        return overrideStore.getNamespace(keyNamespace);
    }

    /**
     * These static forwarders let other classes in the package reach the private handlers; each
     * calls the matching instance method on the given session.
     */
    static void refreshExperiments(SessionState sessionState, boolean hasPendingState, ExperimentResults results) {
        sessionState.refreshExperiments(hasPendingState, results);
    }

    static void reconcileEnrollments(SessionState sessionState, ExperimentState oldState, ExperimentState newState) {
        sessionState.reconcileEnrollments(oldState, newState);
    }

    static void notifyEnrolled(SessionState sessionState, ABVariant variant) {
        sessionState.notifyEnrolled(variant);
    }

    static void notifyUnenrolled(SessionState sessionState, ABVariant variant, Apptimize.UnenrollmentReason reason) {
        sessionState.notifyUnenrolled(variant, reason);
    }

    static void applyServerResponse(SessionState sessionState, ExperimentResults results) {
        sessionState.applyServerResponse(results);
    }

    static void adjustPendingCount(SessionState sessionState, Integer delta) {
        sessionState.adjustPendingCount(delta);
    }

    static Filter getFilter(SessionState sessionState, long id) {
        return sessionState.getFilter(id);
    }
}
