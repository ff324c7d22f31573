/*
 * Keeps experiment state in two snapshot holders, a base one and a pending one, and points
 * currentState at one of them; it also rebuilds a derived ExperimentState whenever new experiment
 * data is applied. Incoming data goes through syncWithState and syncStateInternal, which compare
 * the new ExperimentSource with the current one via isStateChanged. If it changed, preprocessors
 * run first and a task calls back into processIncomingState. That method evaluates conditions,
 * runs the query pipelines, stores the snapshot and notifies observers on the callbacks pool.
 * Changes are posted through a reflection-built proxy together with an Adler32 checksum of
 * enrolled ids and keys.
 */
package com.apptimize;

import android.os.StrictMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.Adler32;

import org.json.JSONException;

public class ApptimizeSyncManager implements Lifecycle {
    /**
     * Refers either to baseState or to pendingState; hasPendingState compares references, so only
     * swapping holders changes that answer.
     */
    SnapshotHolder currentState;
    /**
     * Derived state from the last processed or received snapshot; null until the first one, in
     * which case computeChecksum and getEnrolledIds use empty sets.
     */
    private ExperimentState lastSnapshot;
    /**
     * Wrapped in a CacheWrapper each time a container is preprocessed before a follow-up task.
     */
    private final List<Cache> preprocessors;
    /**
     * Built on its own storage; if it already holds a source at construction, it becomes the
     * current holder.
     */
    private final SnapshotHolder pendingState;
    /**
     * Read by StateFactory.create when applyServerState reloads the snapshot for a non-data
     * container.
     */
    private Storage storage;
    private final SessionState sessionState;
    private final LifecycleController settings;
    private final UserConfigProvider userConfigProvider;
    /**
     * Updated with the data's time settings before each config is built, so withFlags sees the new
     * flags.
     */
    private final BooleanFlagStore booleanFlagStore;
    /**
     * Built once in the constructor; every postEvent call sends an event key, the current checksum
     * and a payload array.
     */
    private ActionInvoker proxy;
    /**
     * Log messages and event keys, addressed by index.
     */
    private static final String[] TEXT;

    static {
        String[] encoded = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
        // Decoded once at class load, so later lookups are plain array reads.
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            decoded[index] = decode(encoded[index]);
        }
        TEXT = decoded;
    }

    static final String logTag = ApptimizeSyncManager.class.getSimpleName();
    /**
     * Same holder object that currentState starts with; revertToBaseState falls back to it.
     */
    private final SnapshotHolder baseState;
    /**
     * Its variable map becomes the groups layer of the config in processIncomingState.
     */
    private VariableMapSource variableMapSource = null;
    /**
     * Counts retryPendingSync calls while a pending state is active; applyRemoteState resets it to
     * 0.
     */
    private int failureCount = 0;
    private final String deviceId;
    private final String appKey;
    /**
     * Passed with appKey to KeyedFetchTask on each query run.
     */
    private String userId;

    // XOR-decodes a string literal with a repeating five-value key
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int pos = 0; pos < chars.length; pos++) {
            int key;
            // The key depends on the position modulo 5, so the pattern repeats; for example,
            // position 7 gives 7 % 5 = 2 and uses 81.
            switch (pos % 5) {
                case 0:
                    key = 94;
                    break;
                case 1:
                    key = 42;
                    break;
                case 2:
                    key = 81;
                    break;
                case 3:
                    key = 1;
                    break;
                default:
                    key = 110;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ key);
        }
        // Interning makes equal decoded strings share one canonical instance.
        return new String(chars).intern();
    }

    public ApptimizeSyncManager(SnapshotHolder snapshotHolder, Storage storage, Storage pendingStorage, List<Cache> preprocessors, SessionState sessionState, UserConfigProvider userConfigProvider, BooleanFlagStore booleanFlagStore, String appKey, String userId, String deviceId, LifecycleController settings, VariableMapSource variableMapSource) {
        // Both fields start as the same holder, so hasPendingState is false until a pending holder
        // is adopted.
        this.currentState = snapshotHolder;
        this.baseState = snapshotHolder;
        new ResetStage(snapshotHolder, settings);
        this.storage = storage;
        this.preprocessors = preprocessors;
        this.sessionState = sessionState;
        this.userConfigProvider = userConfigProvider;
        this.booleanFlagStore = booleanFlagStore;
        this.appKey = appKey;
        this.deviceId = deviceId;
        this.settings = settings;
        this.variableMapSource = variableMapSource;
        setUserId(userId);
        Logger.logInfo(logTag, TEXT[15]);
        this.pendingState = new SnapshotHolder(pendingStorage, settings, true);
        // A pending source left in storage is resumed as the current state and refreshed.
        if (this.pendingState.get() != null) {
            this.currentState = this.pendingState;
            this.pendingState.refresh();
        }
        ReflectionProxyFactory proxyFactory = new ReflectionProxyFactory(this);
        // The registration chain stops at the first method it cannot find; that failure is logged,
        // and the proxy is still built below.
        try {
            proxyFactory.register(TEXT[14], ApptimizeSyncManager.class.getDeclaredMethod("", Map.class, Map.class, Map.class, Map.class, Set.class, Set.class, List.class)).register(TEXT[13], ApptimizeSyncManager.class.getDeclaredMethod("")).register(TEXT[16], ApptimizeSyncManager.class.getDeclaredMethod("", Map.class));
        } catch (NoSuchMethodException e) {
            Logger.logReleaseErrorThrowable(logTag, TEXT[12], e);
        }
        this.proxy = proxyFactory.build(settings.getCore());
        setUserId(userId);
    }

    @Override
    public synchronized long computeChecksum() {
        Adler32 adler32 = new Adler32();
        Set<String> keys = new HashSet<>();
        Set<Long> enrolledIds = new HashSet<>();
        if (this.lastSnapshot != null) {
            enrolledIds = this.lastSnapshot.getEnrolledIds();
            keys = this.lastSnapshot.getKeys();
        }
        CryptoUtils.updateChecksum(adler32, CryptoUtils.checksum(enrolledIds));
        CryptoUtils.updateChecksum(adler32, CryptoUtils.checksum(keys));
        return adler32.getValue();
    }

    /**
     * The lifecycle callbacks do nothing; state changes come only from the sync and apply calls.
     */
    @Override
    public void onStop() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    /**
     * Without a pending state, the data is compared and applied through syncStateInternal against
     * the current (base) holder. With a pending state, it only updates the base holder, so it
     * becomes current again after revertToBaseState. The final constructor flag is false here and
     * true in syncStateInternal.
     */
    public synchronized void syncWithState(ExperimentData experimentData, String hash, String etag, ExperimentResults experimentResults, Set<Long> pinnedTestIds, boolean fullRefresh, ExperimentConfig config, Task task) {
        if (!hasPendingState()) {
            syncStateInternal(experimentData, hash, etag, false, experimentResults, pinnedTestIds, fullRefresh, config, task);
            if (!Flags.enabled) {
                return;
            }
        }
        ExperimentSource source = new ExperimentSource(this.deviceId, hash, etag, this.settings.getDispatcher().getSdkVersion(), this.settings.getDispatcher().getAppVersion(), experimentData, pinnedTestIds, FileUtils.timestamp(), false);
        this.baseState.set(source);
        if (task != null) {
            task.run();
        }
    }

    /**
     * Rebuilds derived state for the source now held. For an ExperimentData container,
     * ForcedVariantsTask runs after preprocessing. For other containers, lastSnapshot is reloaded
     * from storage and the change is announced as LOCAL.
     */
    public synchronized void applyServerState(ExperimentResults experimentResults, Set<Long> pinnedTestIds, boolean fullRefresh, ExperimentConfig config, Task task) {
        boolean enabled = Flags.enabled;
        ExperimentSource currentSource = this.currentState.get();
        if (currentSource != null) {
            ExperimentContainer experimentContainer = currentSource.getContainer();
            boolean isData = experimentContainer instanceof ExperimentData;
            if (isData) {
                runPreprocessedAnyway(experimentContainer, new ForcedVariantsTask(this, experimentContainer, experimentResults, currentSource, pinnedTestIds, fullRefresh, config, task));
            }
            if (!isData || enabled) {
                // StrictMode is relaxed to permit disk writes while StateFactory reads storage,
                // and the old policy is restored in finally even if create throws.
                StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
                try {
                    ExperimentState previous = this.lastSnapshot;
                    this.lastSnapshot = StateFactory.create(this.storage, this.settings);
                    notifyStateChanged(previous, this.lastSnapshot, OtherProcessListener.LOCAL);
                } finally {
                    StrictMode.setThreadPolicy(oldPolicy);
                }
                runPreprocessedAnyway(experimentContainer, new LogAndCompleteTask(this, task));
            }
            if (!enabled) {
                return;
            }
        }
        // With no current source there is nothing to rebuild, so a warning is logged and the task
        // runs directly.
        Logger.logWarning(logTag, TEXT[10]);
        task.run();
    }

    /**
     * Drops a container only when the current version is strictly higher. For example, current 5
     * and incoming 4 returns early, while incoming 5 is processed. The cast expects the caller to
     * pass ExperimentData.
     */
    private synchronized void applyStateIfNewer(ExperimentContainer experimentContainer, ExperimentResults experimentResults, ExperimentSource source, Set<Long> pinnedTestIds, boolean fullRefresh, ExperimentConfig config) {
        ExperimentSource currentSource = getCurrentState();
        if (currentSource != null && currentSource.getContainer().getVersion() > experimentContainer.getVersion()) {
            return;
        }
        processIncomingState((ExperimentData) experimentContainer, experimentResults, source, pinnedTestIds, fullRefresh, config);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Wraps the task so the preprocessors see the container before it runs;
     * preprocessThenRunAnyway below differs only in using PreprocessThenCompleteTask.
     */
    static Task preprocessThenRun(ExperimentContainer experimentContainer, CacheWrapper<Cache> preprocessors, Task task) {
        return new PreprocessAndCompleteTask(preprocessors, task, experimentContainer);
    }

    private static Task preprocessThenRunAnyway(ExperimentContainer experimentContainer, CacheWrapper<Cache> preprocessors, Task task) {
        return new PreprocessThenCompleteTask(preprocessors, task, experimentContainer);
    }

    /**
     * Builds the wrapper and invokes run() directly on the calling thread.
     */
    private void runPreprocessed(ExperimentContainer experimentContainer, Task task) {
        preprocessThenRun(experimentContainer, CacheWrapper.of(this.preprocessors), task).run();
    }

    private void runPreprocessedAnyway(ExperimentContainer experimentContainer, Task task) {
        preprocessThenRunAnyway(experimentContainer, CacheWrapper.of(this.preprocessors), task).run();
    }

    /**
     * Does nothing when the core is disabled or no pending state is active. The first call
     * refreshes the pending holder and the second reverts to the base state. After the revert,
     * hasPendingState is false, so later calls return at the first check until a pending state is
     * adopted again.
     */
    void retryPendingSync() {
        if (!this.settings.getCore().isEnabled() || !hasPendingState()) {
            return;
        }
        this.failureCount++;
        if (this.failureCount == 2) {
            revertToBaseState();
            if (!Flags.enabled) {
                return;
            }
        }
        if (this.failureCount != 1) {
            return;
        }
        this.currentState.refresh();
    }

    /**
     * Adopts the pending holder as current, refreshes it and persists it under the monitor, and
     * resets the failure count so retryPendingSync starts again.
     */
    public void applyRemoteState(ExperimentData experimentData) {
        synchronized (this) {
            this.failureCount = 0;
            Logger.logInfo(logTag, TEXT[8]);
            this.currentState = this.pendingState;
            this.currentState.refresh();
            this.currentState.persist();
        }
        // The metadata update and the event post run outside the monitor; if JSON conversion
        // fails, only the event is lost and the holder switch stays in place.
        this.sessionState.applyMetadataAsync(experimentData, "", null, true);
        try {
            this.proxy.postEvent(TEXT[7], computeChecksum(), new Object[]{JsonUtils.toMap(experimentData.toJson())});
        } catch (JSONException e) {
            Logger.logReleaseWarningThrowable(logTag, TEXT[9], e);
            this.settings.getConfig().record(EventType2.ERROR, e);
        }
    }

    public void revertToBaseState() {
        ExperimentSource baseState;
        ExperimentContainer container = null;
        synchronized (this) {
            // Refreshes the holder being left, before currentState is pointed back at the base
            // holder.
            this.currentState.refresh();
            this.currentState = this.baseState;
            // The base source and its container are captured under the lock, so the metadata below
            // uses the same source that became current.
            baseState = this.currentState.get();
            if (baseState != null) {
                container = baseState.getContainer();
            }
        }
        if (container instanceof ExperimentData) {
            ExperimentData experimentData = (ExperimentData) container;
            this.sessionState.applyMetadataAsync(experimentData, baseState.getHash(), baseState.getTag(), true);
        }
        // Signals the revert to peers with a null payload, which matches the null map that
        // applyRawState treats as a revert.
        this.proxy.postEvent(TEXT[17], computeChecksum(), new Object[]{null});
    }

    /**
     * A null map means revert. Otherwise the map is converted back to JSON and parsed. A parse
     * failure is logged and recorded, and the current state is left unchanged.
     */
    public void applyRawState(Map<Object, Object> map) {
        if (map == null) {
            revertToBaseState();
            if (!Flags.enabled) {
                return;
            }
        }

        ExperimentData data = null;

        try {
            data = ExperimentData.fromJson(JsonUtils.toJson(map), this.settings);
        } catch (JSONException e) {
            Logger.logReleaseWarningThrowable(logTag, TEXT[11], e);
            this.settings.getConfig().record(EventType2.ERROR, e);
        }

        if (data != null) {
            applyRemoteState(data);
        }
    }

    /**
     * Builds a fresh source stamped with the current timestamp. When forced or changed, the
     * preprocessors run and then ApplyNewMetaDataTask, which receives the caller's task. Otherwise
     * only the stored source is replaced and the task runs immediately.
     */
    synchronized void syncStateInternal(ExperimentData experimentData, String hash, String etag, boolean force, ExperimentResults experimentResults, Set<Long> pinnedTestIds, boolean fullRefresh, ExperimentConfig config, Task task) {
        final ExperimentSource currentSource = this.currentState.get();
        final ExperimentSource source = new ExperimentSource(this.deviceId, hash, etag, this.settings.getDispatcher().getSdkVersion(), this.settings.getDispatcher().getAppVersion(), experimentData, pinnedTestIds, FileUtils.timestamp(), true);
        if (force || isStateChanged(currentSource, source)) {
            runPreprocessed(experimentData, new ApplyNewMetaDataTask(this, experimentData.getVersion(), source, experimentData, experimentResults, pinnedTestIds, fullRefresh, config, task));
            return;
        }
        this.currentState.set(source);
        if (task != null) {
            task.run();
        }
    }

    /**
     * Turns Variants into plain maps so they can travel in a proxy event payload.
     */
    private static Map<String, Map<Object, Object>> serializeStates(Map<String, Variant> variants) throws JSONException {
        boolean enabled = Flags.enabled;
        Map<String, Map<Object, Object>> serialized = new HashMap<>();
        for (Map.Entry<String, Variant> entry : variants.entrySet()) {
            serialized.put(entry.getKey(), JsonUtils.toMap(entry.getValue().toJson()));
            if (enabled) {
                break;
            }
        }
        return serialized;
    }

    /**
     * A parsed value that is not a Variant raises ClassCastException, which is rethrown as
     * JSONException so storeRawSnapshot's handler catches it.
     */
    private Map<String, Variant> deserializeStates(Map<String, Map<Object, Object>> map) throws JSONException {
        boolean enabled = Flags.enabled;
        Map<String, Variant> variants = new HashMap<>();
        for (Map.Entry<String, Map<Object, Object>> entry : map.entrySet()) {
            try {
                variants.put(entry.getKey(), (Variant) BuildFlags.fromJson(JsonUtils.toJson(entry.getValue()), this.settings));
            } catch (ClassCastException e) {
                throw new JSONException(e.getMessage());
            }
            if (enabled) {
                break;
            }
        }
        return variants;
    }

    /**
     * Rebuilds lastSnapshot from the plain maps and lists that storeSnapshot posts, in the same
     * argument order, and announces it with REMOTE origin. lastSnapshot is reassigned only after
     * every part parses, so a failure leaves the previous snapshot in place.
     */
    private synchronized void storeRawSnapshot(Map<Object, Object> source, Map<String, Map<Object, Object>> variants, Map<String, Map<Object, Object>> changeVariants, Map<String, Long> keyTimes, Set<Long> enrolledIds, Set<String> keys, List<Object> configFlags) {
        try {
            if (false) {
                throw (StateParseException) null;
            }
            ExperimentState previous = this.lastSnapshot;
            this.lastSnapshot = new ExperimentState(ExperimentSource.fromJson(JsonUtils.toJson(source), this.settings), deserializeStates(variants), deserializeStates(changeVariants), keyTimes, enrolledIds, keys, ConfigFlags.fromJsonArray(JsonUtils.toJson(configFlags)));
            notifyStateChanged(previous, this.lastSnapshot, OtherProcessListener.REMOTE);
        } catch (JSONException e) {
            Logger.logReleaseWarningThrowable(logTag, TEXT[2], e);
            this.settings.getConfig().record(EventType2.ERROR, e);
        } catch (StateParseException e) {
            Logger.logReleaseWarningThrowable(logTag, TEXT[3], e);
            this.settings.getConfig().record(EventType2.ERROR, e);
        }
    }

    /**
     * The local snapshot is replaced and announced before the payload is serialized, so a JSON
     * failure in posting does not undo the local change.
     */
    private synchronized void storeSnapshot(ExperimentSource source, Map<String, Variant> variants, Map<String, Variant> changeVariants, Map<String, Long> keyTimes, Set<Long> enrolledIds, Set<String> keys, List<ConfigFlags> configFlags) {
        ExperimentState previous = this.lastSnapshot;
        this.lastSnapshot = new ExperimentState(source, variants, changeVariants, keyTimes, enrolledIds, keys, configFlags);
        notifyStateChanged(previous, this.lastSnapshot, OtherProcessListener.LOCAL);
        try {
            this.proxy.postEvent(TEXT[1], computeChecksum(), new Object[]{JsonUtils.toMap(source.toJson()), serializeStates(variants), serializeStates(changeVariants), keyTimes, enrolledIds, keys, JsonUtils.toList(ConfigFlags.serializeList(configFlags))});
        } catch (JSONException e) {
            Logger.logReleaseWarningThrowable(logTag, TEXT[0], e);
            this.settings.getConfig().record(EventType2.ERROR, e);
        }
    }

    private synchronized void processIncomingState(ExperimentData experimentData, ExperimentResults experimentResults, ExperimentSource source, Set<Long> pinnedTestIds, boolean fullRefresh, ExperimentConfig config) {
        boolean enabled = Flags.enabled;
        // Copied into a mutable list because experiments the query did not assign are appended
        // below.
        List<ExperimentInfo> experiments = new ArrayList<>(experimentResults.getExperiments());
        Map<Long, ExperimentInfo> experimentsById = experimentResults.getExperimentsById();
        this.booleanFlagStore.update(experimentData.getTimeSettings(), config);
        // The config is layered: flags from the refreshed store, groups from the variable map,
        // then the data's version.
        ExperimentConfig configurationWithVariableMap = config
                .withFlags(this.booleanFlagStore.getFlags())
                .withGroups(this.variableMapSource.getVariableMap())
                .withVersion(experimentData.getVersion());
        Map<String, Variant> variants = new HashMap<>();
        Map<String, Variant> changeVariants = new HashMap<>();
        Map<String, Long> keyTimes = new HashMap<>();
        Map<Long, ExperimentInfo> assigned = new HashMap<>();
        Set<Long> enrolledIds = new HashSet<>();
        List<ConfigFlags> configFlags = new ArrayList<>();
        ConfigBuilder configBuilder = ConfigBuilder.createDefault();
        // The global filters are evaluated once; a null filter list counts as passing.
        boolean globalFiltersFailed = !allConditionsMatch(experimentData.getFilters(), configurationWithVariableMap);
        // The change query runs only with no pinned tests or on a full refresh. For example,
        // pinned {7} with fullRefresh false skips it, leaving changeVariants empty.
        if (pinnedTestIds.isEmpty() || fullRefresh) {
            buildAndRunSimpleQuery(experimentData, changeVariants, keyTimes, configFlags, configurationWithVariableMap, this.settings);
        }
        Set<String> newKeys = collectKeys(experimentData, pinnedTestIds, configurationWithVariableMap);
        // Fills assigned, variants, enrolledIds, keyTimes, configFlags and configBuilder in place;
        // these collections feed the snapshot and the results below.
        buildAndRunQuery(experimentData, experimentsById, assigned, variants, enrolledIds, keyTimes, configFlags, configBuilder, pinnedTestIds, configurationWithVariableMap, this.appKey, this.userId, this.settings);
        for (ExperimentDefinition experimentDefinition : experimentData.getDefinitions()) {
            // A matching force condition adds the descriptor even when the global filters failed;
            // allow conditions count only when the global filters passed.
            if (anyConditionMatches(experimentDefinition.getForceConditions(), configurationWithVariableMap) || (allConditionsMatch(experimentDefinition.getAllowConditions(), configurationWithVariableMap) && !globalFiltersFailed)) {
                configFlags.add(experimentDefinition.toDescriptor());
            }
            if (enabled) {
                break;
            }
        }
        for (Map.Entry<Long, ExperimentInfo> entry : experimentsById.entrySet()) {
            Long testId = entry.getKey();
            // Tests the query did not assign are still reported, through the experiments list.
            if (!assigned.containsKey(testId)) {
                experiments.add(entry.getValue());
            }
            if (enabled) {
                break;
            }
        }
        // The user config is replaced before the snapshot is stored, and listeners are notified
        // after it, so the checksum they receive reflects the new snapshot.
        this.userConfigProvider.update(configBuilder.build());
        storeSnapshot(source, variants, changeVariants, keyTimes, enrolledIds, newKeys, configFlags);
        notifyListeners(new ExperimentResults(assigned, experiments, -1L));
        Logger.logReleaseVerbose(logTag, TEXT[5] + newKeys);
        Logger.logReleaseInfo(logTag, TEXT[6]);
    }

    /**
     * A null evaluation counts as no match; an empty list returns false.
     */
    private static boolean anyConditionMatches(List<KeySource> conditions, ExperimentConfig config) {
        boolean enabled = Flags.enabled;
        for (KeySource condition : conditions) {
            Boolean match = condition.evaluate(config);
            if (match != null && match.booleanValue()) {
                return true;
            }
            if (enabled) {
                break;
            }
        }
        return false;
    }

    /**
     * A null or empty list returns true; a null evaluation counts as a failure.
     */
    private static boolean allConditionsMatch(List<KeySource> conditions, ExperimentConfig config) {
        boolean enabled = Flags.enabled;
        if (conditions == null) {
            return true;
        }
        for (KeySource condition : conditions) {
            Boolean match = condition.evaluate(config);
            if (match == null || !match.booleanValue()) {
                return false;
            }
            if (enabled) {
                break;
            }
        }
        return true;
    }

    /**
     * The same OverrideState and SettingsEvaluator act both as traversal filters and as
     * collaborators of the collector, so pinned tests and settings shape which keys are gathered.
     */
    private static Set<String> collectKeys(ExperimentData experimentData, Set<Long> pinnedTestIds, ExperimentConfig config) {
        KeyCollector keyCollector = new KeyCollector(config);
        OverrideState overrideState = new OverrideState(pinnedTestIds);
        KeyCollector.setOverrideState(keyCollector, overrideState);
        SettingsEvaluator settingsEvaluator = new SettingsEvaluator(config);
        KeyCollector.setSettingsEvaluator(keyCollector, settingsEvaluator);
        TaskBase taskBase = new TaskBase(keyCollector);
        taskBase.addFilter(overrideState);
        taskBase.addFilter(settingsEvaluator);
        experimentData.accept(taskBase);
        return KeyCollector.getKeys(keyCollector);
    }

    /**
     * Wires the main query. KeyedFetchTask visits the data through the settings, override,
     * sampler, activation and identity filters in that order, and passes results to the filter
     * chain and then to the resolver plus config lookup. The shared SettingsEvaluator,
     * OverrideState and ActivationFilter instances are injected into several stages before accept
     * starts the traversal.
     */
    private static void buildAndRunQuery(ExperimentData experimentData, Map<Long, ExperimentInfo> experimentsById, Map<Long, ExperimentInfo> assigned, Map<String, Variant> variants, Set<Long> enrolledIds, Map<String, Long> keyTimes, List<ConfigFlags> configFlags, ConfigBuilder configBuilder, Set<Long> overrideIds, ExperimentConfig config, String appKey, String userId, LifecycleController settings) {
        ExperimentResolver resolver = new ExperimentResolver(experimentsById, assigned, enrolledIds, variants, keyTimes, configFlags, settings);
        FilterChain filterChain = new FilterChain(null);
        ConfigLookup configLookup = new ConfigLookup(configBuilder);
        CompositeEvaluator compositeEvaluator = new CompositeEvaluator(filterChain, new CompositeEvaluator(resolver, configLookup));
        SettingsEvaluator settingsEvaluator = new SettingsEvaluator(config);
        Sampler sampler = new Sampler();
        ActivationFilter activationFilter = new ActivationFilter();
        OverrideState overrideState = new OverrideState(overrideIds);
        IdentityEvaluator identityEvaluator = new IdentityEvaluator();
        KeyedFetchTask keyedFetchTask = new KeyedFetchTask(appKey, userId, compositeEvaluator);
        keyedFetchTask.addFilter(settingsEvaluator);
        keyedFetchTask.addFilter(overrideState);
        keyedFetchTask.addFilter(sampler);
        keyedFetchTask.addFilter(activationFilter);
        keyedFetchTask.addFilter(identityEvaluator);
        ActivationFilter.setSampler(activationFilter, sampler);
        ActivationFilter.setSettingsEvaluator(activationFilter, settingsEvaluator);
        ActivationFilter.setOverrideState(activationFilter, overrideState);
        Sampler.setTask(sampler, keyedFetchTask);
        FilterChain.setSettingsEvaluator(filterChain, settingsEvaluator);
        FilterChain.setOverrideState(filterChain, overrideState);
        FilterChain.setActivationFilter(filterChain, activationFilter);
        ConfigLookup.setActivationFilter(configLookup, activationFilter);
        ExperimentResolver.setIdentityEvaluator(resolver, identityEvaluator);
        ExperimentResolver.setActivationFilter(resolver, activationFilter);
        experimentData.accept(keyedFetchTask);
    }

    /**
     * Fills changeVariants, keyTimes and configFlags through ChangeHandler, with the settings
     * evaluator acting both as filter and as policy.
     */
    private static void buildAndRunSimpleQuery(ExperimentData experimentData, Map<String, Variant> changeVariants, Map<String, Long> keyTimes, List<ConfigFlags> configFlags, ExperimentConfig config, LifecycleController settings) {
        ChangeHandler changeHandler = new ChangeHandler(changeVariants, keyTimes, configFlags, settings);
        ChangeSink changeSink = new ChangeSink();
        ChangeHandler.setSource(changeHandler, changeSink);
        SettingsEvaluator settingsEvaluator = new SettingsEvaluator(config);
        ChangeHandler.setPolicy(changeHandler, settingsEvaluator);
        experimentData.accept(new ChangeQuery(changeHandler).addFilter(settingsEvaluator).addFilter(changeSink));
    }

    /**
     * A missing previous source, a higher version, a non-data previous container, a new hash or a
     * new key all count as changed. For example, versions 3 and 3 with equal hash and key is
     * unchanged, and version 2 after 3 with a new hash still counts as changed.
     */
    private static boolean isStateChanged(ExperimentSource previous, ExperimentSource next) {
        if (previous == null) {
            return true;
        }
        if (next.getContainer().getVersion() > previous.getContainer().getVersion()) {
            return true;
        }
        if (!(previous.getContainer() instanceof ExperimentData)) {
            return true;
        }
        if (!next.getHash().equals(previous.getHash())) {
            return true;
        }
        return !next.getKey().equals(previous.getKey());
    }

    public synchronized void addObserver(ResultsListener resultsListener) {
        this.observers.add(resultsListener);
    }

    /**
     * Copy-on-write lets callback-pool iteration proceed while addObserver appends.
     */
    List<ResultsListener> observers = new CopyOnWriteArrayList<>();

    private synchronized void notifyListeners(ExperimentResults experimentResults) {
        // Results are delivered on the callbacks pool, off the caller's thread.
        this.settings.getDispatcher().execute(ThreadPools.callbacks, new DispatchResultsTask(this, experimentResults));
        this.proxy.postEvent(TEXT[4], computeChecksum(), new Object[0]);
    }

    private synchronized void notifyStateCleared() {
        this.settings.getDispatcher().execute(ThreadPools.callbacks, new NotifyAllListenersTask(this));
    }

    private synchronized void notifyStateChanged(ExperimentState from, ExperimentState to, OtherProcessListener origin) {
        // The origin is LOCAL for changes made here and REMOTE for snapshots received through
        // storeRawSnapshot.
        this.settings.getDispatcher().execute(ThreadPools.callbacks, new ForwardToOtherProcessTask(this, from, to, origin));
    }

    final synchronized boolean hasPendingState() {
        return this.currentState != this.baseState;
    }

    public synchronized ExperimentSource getCurrentState() {
        return this.currentState.get();
    }

    public synchronized Set<Long> getEnrolledIds() {
        // Returns the snapshot's own set, or an empty immutable set before any snapshot exists.
        if (this.lastSnapshot != null) {
            return this.lastSnapshot.getEnrolledIds();
        }
        return Collections.emptySet();
    }

    public synchronized ExperimentState getLastSnapshot() {
        return this.lastSnapshot;
    }

    /**
     * These static bridges let the task classes reach the private instance methods and the
     * preprocessing helper.
     */
    static void applyStateIfNewer(ApptimizeSyncManager manager, ExperimentContainer experimentContainer, ExperimentResults experimentResults, ExperimentSource source, Set pinnedTestIds, boolean fullRefresh, ExperimentConfig config) {
        manager.applyStateIfNewer(experimentContainer, experimentResults, source, pinnedTestIds, fullRefresh, config);
    }

    static Task preprocessRestThenRunAnyway(ExperimentContainer experimentContainer, CacheWrapper preprocessors, Task task) {
        return preprocessThenRunAnyway(experimentContainer, preprocessors, task);
    }

    static void processIncomingState(ApptimizeSyncManager manager, ExperimentData experimentData, ExperimentResults experimentResults, ExperimentSource source, Set pinnedTestIds, boolean fullRefresh, ExperimentConfig config) {
        manager.processIncomingState(experimentData, experimentResults, source, pinnedTestIds, fullRefresh, config);
    }
}
