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
    SnapshotHolder currentState;
    private ExperimentState lastSnapshot;
    private final List<Cache> listeners;
    private final SnapshotHolder pendingState;
    private Storage sessionFactory;
    private final SessionState eventSink;
    private final LifecycleController configuration;
    private final UserConfigProvider stateStore;
    private final BooleanFlagStore timeSource;
    private ActionInvoker bridgeProxy;
    private static final String[] TEXT;

    static {
        String[] encoded = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            decoded[index] = decode(encoded[index]);
        }
        TEXT = decoded;
    }

    static final String logTag = ApptimizeSyncManager.class.getSimpleName();
    private final SnapshotHolder baseState;
    private VariableMapSource snapshotCache = null;
    private int failureCount = 0;
    private final String deviceId;
    private final String appKey;
    private String userId;

    // XOR-decodes a string literal with a repeating five-value key
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int pos = 0; pos < chars.length; pos++) {
            int key;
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
        return new String(chars).intern();
    }

    public ApptimizeSyncManager(SnapshotHolder snapshotHolder, Storage storage, Storage pendingStorage, List<Cache> list, SessionState sessionState, UserConfigProvider experimentStore, BooleanFlagStore timeSource, String appKey, String userId, String deviceId, LifecycleController config2, VariableMapSource variableMapSource) {
        this.currentState = snapshotHolder;
        this.baseState = snapshotHolder;
        new ResetStage(snapshotHolder, config2);
        this.sessionFactory = storage;
        this.listeners = list;
        this.eventSink = sessionState;
        this.stateStore = experimentStore;
        this.timeSource = timeSource;
        this.appKey = appKey;
        this.deviceId = deviceId;
        this.configuration = config2;
        this.snapshotCache = variableMapSource;
        setUserId(userId);
        Logger.logInfo(logTag, TEXT[15]);
        this.pendingState = new SnapshotHolder(pendingStorage, config2, true);
        if (this.pendingState.get() != null) {
            this.currentState = this.pendingState;
            this.pendingState.refresh();
        }
        ReflectionProxyFactory proxyFactory = new ReflectionProxyFactory(this);
        try {
            proxyFactory.register(TEXT[14], ApptimizeSyncManager.class.getDeclaredMethod("", Map.class, Map.class, Map.class, Map.class, Set.class, Set.class, List.class)).register(TEXT[13], ApptimizeSyncManager.class.getDeclaredMethod("")).register(TEXT[16], ApptimizeSyncManager.class.getDeclaredMethod("", Map.class));
        } catch (NoSuchMethodException e) {
            Logger.logReleaseErrorThrowable(logTag, TEXT[12], e);
        }
        this.bridgeProxy = proxyFactory.build(config2.getStore());
        setUserId(userId);
    }

    @Override
    public synchronized long computeChecksum() {
        Adler32 adler32 = new Adler32();
        Set<String> emptySet = new HashSet<>();
        Set<Long> emptySet2 = new HashSet<>();
        if (this.lastSnapshot != null) {
            emptySet2 = this.lastSnapshot.getEnrolledIds();
            emptySet = this.lastSnapshot.getKeys();
        }
        CryptoUtils.updateChecksum(adler32, CryptoUtils.checksum(emptySet2));
        CryptoUtils.updateChecksum(adler32, CryptoUtils.checksum(emptySet));
        return adler32.getValue();
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    public synchronized void syncWithState(ExperimentData experimentData, String hash, String str, ExperimentResults experimentResults, Set<Long> set, boolean fullRefresh, ExperimentConfig configuration, Task task) {
        if (!hasPendingState()) {
            syncStateInternal(experimentData, hash, str, false, experimentResults, set, fullRefresh, configuration, task);
            if (!Flags.enabled) {
                return;
            }
        }
        ExperimentSource source = new ExperimentSource(this.deviceId, hash, str, this.configuration.getDispatcher().getSdkVersion(), this.configuration.getDispatcher().getAppVersion(), experimentData, set, FileUtils.timestamp(), false);
        this.baseState.set(source);
        if (task != null) {
            task.run();
        }
    }

    public synchronized void applyServerState(ExperimentResults experimentResults, Set<Long> set, boolean fullRefresh, ExperimentConfig configuration, Task task) {
        boolean zD = Flags.enabled;
        ExperimentSource baseState = this.currentState.get();
        if (baseState != null) {
            ExperimentContainer experimentContainer = baseState.getContainer();
            boolean isData = experimentContainer instanceof ExperimentData;
            if (isData) {
                runPreprocessedAnyway(experimentContainer, new ForcedVariantsTask(this, experimentContainer, experimentResults, baseState, set, fullRefresh, configuration, task));
            }
            if (!isData || zD) {
                StrictMode.ThreadPolicy threadPolicyAllowThreadDiskWrites = StrictMode.allowThreadDiskWrites();
                try {
                    ExperimentState experimentState = this.lastSnapshot;
                    this.lastSnapshot = StateFactory.create(this.sessionFactory, this.configuration);
                    notifyStateChanged(experimentState, this.lastSnapshot, OtherProcessListener.LOCAL);
                } finally {
                    StrictMode.setThreadPolicy(threadPolicyAllowThreadDiskWrites);
                }
                runPreprocessedAnyway(experimentContainer, new LogAndCompleteTask(this, task));
            }
            if (!zD) {
                return;
            }
        }
        Logger.logWarning(logTag, TEXT[10]);
        task.run();
    }

    private synchronized void applyStateIfNewer(ExperimentContainer experimentContainer, ExperimentResults experimentResults, ExperimentSource source, Set<Long> set, boolean fullRefresh, ExperimentConfig configuration) {
        ExperimentSource currentState = getCurrentState();
        if (currentState != null && currentState.getContainer().getVersion() > experimentContainer.getVersion()) {
            return;
        }
        processIncomingState((ExperimentData) experimentContainer, experimentResults, source, set, fullRefresh, configuration);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    static Task preprocessThenRun(ExperimentContainer experimentContainer, CacheWrapper<Cache> apptimizewithcacheListener, Task task) {
        return new PreprocessAndCompleteTask(apptimizewithcacheListener, task, experimentContainer);
    }

    private static Task preprocessThenRunAnyway(ExperimentContainer experimentContainer, CacheWrapper<Cache> apptimizewithcacheListener, Task task) {
        return new PreprocessThenCompleteTask(apptimizewithcacheListener, task, experimentContainer);
    }

    private void runPreprocessed(ExperimentContainer experimentContainer, Task task) {
        preprocessThenRun(experimentContainer, CacheWrapper.of(this.listeners), task).run();
    }

    private void runPreprocessedAnyway(ExperimentContainer experimentContainer, Task task) {
        preprocessThenRunAnyway(experimentContainer, CacheWrapper.of(this.listeners), task).run();
    }

    void retryPendingSync() {
        if (!this.configuration.getStore().isEnabled() || !hasPendingState()) {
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

    public void applyRemoteState(ExperimentData experimentData) {
        synchronized (this) {
            this.failureCount = 0;
            Logger.logInfo(logTag, TEXT[8]);
            this.currentState = this.pendingState;
            this.currentState.refresh();
            this.currentState.persist();
        }
        this.eventSink.applyMetadataAsync(experimentData, "", null, true);
        try {
            this.bridgeProxy.postEvent(TEXT[7], computeChecksum(), new Object[]{JsonUtils.toMap(experimentData.toJson())});
        } catch (JSONException e) {
            Logger.logReleaseWarningThrowable(logTag, TEXT[9], e);
            this.configuration.getConfig().record(EventType2.ERROR, e);
        }
    }

    public void revertToBaseState() {
        ExperimentSource baseState;
        ExperimentContainer experimentContainerD = null;
        synchronized (this) {
            this.currentState.refresh();
            this.currentState = this.baseState;
            baseState = this.currentState.get();
            if (baseState != null) {
                experimentContainerD = baseState.getContainer();
            }
        }
        if (experimentContainerD instanceof ExperimentData) {
            ExperimentData experimentData = (ExperimentData) experimentContainerD;
            this.eventSink.applyMetadataAsync(experimentData, baseState.getHash(), baseState.getTag(), true);
        }
        this.bridgeProxy.postEvent(TEXT[17], computeChecksum(), new Object[]{null});
    }

    public void applyRawState(Map<Object, Object> map) {
        if (map == null) {
            revertToBaseState();
            if (!Flags.enabled) {
                return;
            }
        }

        ExperimentData data = null;

        try {
            data = ExperimentData.fromJson(JsonUtils.toJson(map), this.configuration);
        } catch (JSONException e2) {
            Logger.logReleaseWarningThrowable(logTag, TEXT[11], e2);
            this.configuration.getConfig().record(EventType2.ERROR, e2);
        }

        if (data != null) {
            applyRemoteState(data);
        }
    }

    synchronized void syncStateInternal(ExperimentData experimentData, String hash, String str, boolean force, ExperimentResults experimentResults, Set<Long> keysUsedThisSession, boolean fullRefresh, ExperimentConfig config, Task task) {
        final ExperimentSource baseState = this.currentState.get();
        final ExperimentSource source = new ExperimentSource(this.deviceId, hash, str, this.configuration.getDispatcher().getSdkVersion(), this.configuration.getDispatcher().getAppVersion(), experimentData, keysUsedThisSession, FileUtils.timestamp(), true);
        if (force || isStateChanged(baseState, source)) {
            runPreprocessed(experimentData, new ApplyNewMetaDataTask(this, experimentData.getVersion(), source, experimentData, experimentResults, keysUsedThisSession, fullRefresh, config, task));
            return;
        }
        this.currentState.set(source);
        if (task != null) {
            task.run();
        }
    }

    private static Map<String, Map<Object, Object>> serializeStates(Map<String, Variant> smap) throws JSONException {
        boolean zD = Flags.enabled;
        Map<String, Map<Object, Object>> hashMap = new HashMap<>();
        for (Map.Entry<String, Variant> entry : smap.entrySet()) {
            hashMap.put(entry.getKey(), JsonUtils.toMap(entry.getValue().toJson()));
            if (zD) {
                break;
            }
        }
        return hashMap;
    }

    private Map<String, Variant> deserializeStates(Map<String, Map<Object, Object>> map) throws JSONException {
        boolean zD = Flags.enabled;
        Map<String, Variant> hashMap = new HashMap<>();
        for (Map.Entry<String, Map<Object, Object>> entry : map.entrySet()) {
            try {
                hashMap.put(entry.getKey(), (Variant) BuildFlags.fromJson(JsonUtils.toJson(entry.getValue()), this.configuration));
            } catch (ClassCastException e) {
                throw new JSONException(e.getMessage());
            }
            if (zD) {
                break;
            }
        }
        return hashMap;
    }

    private synchronized void storeRawSnapshot(Map<Object, Object> source, Map<String, Map<Object, Object>> variants, Map<String, Map<Object, Object>> changeVariants, Map<String, Long> keyTimes, Set<Long> enrolledIds, Set<String> keys, List<Object> configFlags) {
        try {
            if (false) {
                throw (StateParseException) null;
            }
            ExperimentState experimentState = this.lastSnapshot;
            this.lastSnapshot = new ExperimentState(ExperimentSource.fromJson(JsonUtils.toJson(source), this.configuration), deserializeStates(variants), deserializeStates(changeVariants), keyTimes, enrolledIds, keys, ConfigFlags.fromJsonArray(JsonUtils.toJson(configFlags)));
            notifyStateChanged(experimentState, this.lastSnapshot, OtherProcessListener.REMOTE);
        } catch (JSONException e) {
            Logger.logReleaseWarningThrowable(logTag, TEXT[2], e);
            this.configuration.getConfig().record(EventType2.ERROR, e);
        } catch (StateParseException th) {
            Logger.logReleaseWarningThrowable(logTag, TEXT[3], th);
            this.configuration.getConfig().record(EventType2.ERROR, th);
        }
    }

    private synchronized void storeSnapshot(ExperimentSource source, Map<String, Variant> map, Map<String, Variant> map1, Map<String, Long> map2, Set<Long> set, Set<String> set1, List<ConfigFlags> list) {
        ExperimentState experimentState = this.lastSnapshot;
        this.lastSnapshot = new ExperimentState(source, map, map1, map2, set, set1, list);
        notifyStateChanged(experimentState, this.lastSnapshot, OtherProcessListener.LOCAL);
        try {
            this.bridgeProxy.postEvent(TEXT[1], computeChecksum(), new Object[]{JsonUtils.toMap(source.toJson()), serializeStates(map), serializeStates(map1), map2, set, set1, JsonUtils.toJson(ConfigFlags.serializeList(list))});
        } catch (JSONException e) {
            Logger.logReleaseWarningThrowable(logTag, TEXT[0], e);
            this.configuration.getConfig().record(EventType2.ERROR, e);
        }
    }

    private synchronized void processIncomingState(ExperimentData experimentData, ExperimentResults experimentResults, ExperimentSource source, Set<Long> set, boolean fullRefresh, ExperimentConfig configuration) {
        boolean zD = Flags.enabled;
        List<ExperimentInfo> experiments = new ArrayList<>(experimentResults.getExperiments());
        Map<Long, ExperimentInfo> experimentsById = experimentResults.getExperimentsById();
        this.timeSource.update(experimentData.getTimeSettings(), configuration);
        ExperimentConfig configurationWithVariableMap = configuration
                .withFlags(this.timeSource.getFlags())
                .withGroups(this.snapshotCache.getVariableMap())
                .withVersion(experimentData.getVersion());
        Map<String, Variant> variants = new HashMap<>();
        Map<String, Variant> changeVariants = new HashMap<>();
        Map<String, Long> keyTimes = new HashMap<>();
        Map<Long, ExperimentInfo> assigned = new HashMap<>();
        Set<Long> enrolledIds = new HashSet<>();
        List<ConfigFlags> configFlags = new ArrayList<>();
        ConfigBuilder configBuilderCreateDefault = ConfigBuilder.createDefault();
        boolean globalFiltersFailed = !allConditionsMatch(experimentData.getFilters(), configurationWithVariableMap);
        if (set.isEmpty() || fullRefresh) {
            buildAndRunSimpleQuery(experimentData, changeVariants, keyTimes, configFlags, configurationWithVariableMap, this.configuration);
        }
        Set<String> newKeys = collectKeys(experimentData, set, configurationWithVariableMap);
        buildAndRunQuery(experimentData, experimentsById, assigned, variants, enrolledIds, keyTimes, configFlags, configBuilderCreateDefault, set, configurationWithVariableMap, this.appKey, this.userId, this.configuration);
        for (ExperimentDefinition experimentDefinition : experimentData.getDefinitions()) {
            if (anyConditionMatches(experimentDefinition.getForceConditions(), configurationWithVariableMap) || (allConditionsMatch(experimentDefinition.getAllowConditions(), configurationWithVariableMap) && !globalFiltersFailed)) {
                configFlags.add(experimentDefinition.toDescriptor());
            }
            if (zD) {
                break;
            }
        }
        for (Map.Entry<Long, ExperimentInfo> entry : experimentsById.entrySet()) {
            Long keyLongValue = entry.getKey();
            if (!assigned.containsKey(keyLongValue)) {
                experiments.add(entry.getValue());
            }
            if (zD) {
                break;
            }
        }
        this.stateStore.update(configBuilderCreateDefault.build());
        storeSnapshot(source, variants, changeVariants, keyTimes, enrolledIds, newKeys, configFlags);
        notifyListeners(new ExperimentResults(assigned, experiments, -1L));
        Logger.logReleaseVerbose(logTag, TEXT[5] + newKeys);
        Logger.logReleaseInfo(logTag, TEXT[6]);
    }

    private static boolean anyConditionMatches(List<KeySource> list, ExperimentConfig configuration) {
        boolean zD = Flags.enabled;
        for (KeySource condition : list) {
            Boolean match = condition.evaluate(configuration);
            if (match != null && match.booleanValue()) {
                return true;
            }
            if (zD) {
                break;
            }
        }
        return false;
    }

    private static boolean allConditionsMatch(List<KeySource> list, ExperimentConfig configuration) {
        boolean zD = Flags.enabled;
        if (list == null) {
            return true;
        }
        for (KeySource condition : list) {
            Boolean match = condition.evaluate(configuration);
            if (match == null || !match.booleanValue()) {
                return false;
            }
            if (zD) {
                break;
            }
        }
        return true;
    }

    private static Set<String> collectKeys(ExperimentData experimentData, Set<Long> set, ExperimentConfig configuration) {
        KeyCollector keyCollector = new KeyCollector(configuration);
        OverrideState overrideState = new OverrideState(set);
        KeyCollector._access$602(keyCollector, overrideState);
        SettingsEvaluator settingsEvaluator = new SettingsEvaluator(configuration);
        KeyCollector._access$702(keyCollector, settingsEvaluator);
        TaskBase taskBase = new TaskBase(keyCollector);
        taskBase.addFilter(overrideState);
        taskBase.addFilter(settingsEvaluator);
        experimentData.accept(taskBase);
        return KeyCollector._access$800(keyCollector);
    }

    private static void buildAndRunQuery(ExperimentData experimentData, Map<Long, ExperimentInfo> map, Map<Long, ExperimentInfo> assigned, Map<String, Variant> variants, Set<Long> enrolledIds, Map<String, Long> keyTimes, List<ConfigFlags> configFlags, ConfigBuilder configBuilder, Set<Long> overrideIds, ExperimentConfig settings, String appKey, String userId, LifecycleController configuration) {
        ExperimentResolver resolver = new ExperimentResolver(map, assigned, enrolledIds, variants, keyTimes, configFlags, configuration);
        FilterChain filterChain = new FilterChain(null);
        ConfigLookup configLookup = new ConfigLookup(configBuilder);
        CompositeEvaluator compositeEvaluator = new CompositeEvaluator(filterChain, new CompositeEvaluator(resolver, configLookup));
        SettingsEvaluator settingsEvaluator = new SettingsEvaluator(settings);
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
        ActivationFilter._access$1102(activationFilter, sampler);
        ActivationFilter._access$1202(activationFilter, settingsEvaluator);
        ActivationFilter._access$1302(activationFilter, overrideState);
        Sampler._access$1402(sampler, keyedFetchTask);
        FilterChain._access$1502(filterChain, settingsEvaluator);
        FilterChain._access$1602(filterChain, overrideState);
        FilterChain._access$1702(filterChain, activationFilter);
        ConfigLookup._access$1802(configLookup, activationFilter);
        ExperimentResolver._access$1902(resolver, identityEvaluator);
        ExperimentResolver._access$2002(resolver, activationFilter);
        experimentData.accept(keyedFetchTask);
    }

    private static void buildAndRunSimpleQuery(ExperimentData experimentData, Map<String, Variant> map, Map<String, Long> map2, List<ConfigFlags> list, ExperimentConfig configuration, LifecycleController config2) {
        ChangeHandler changeHandler = new ChangeHandler(map, map2, list, config2);
        ChangeSink changeSink = new ChangeSink();
        ChangeHandler.setSource(changeHandler, changeSink);
        SettingsEvaluator settingsEvaluator = new SettingsEvaluator(configuration);
        ChangeHandler.setPolicy(changeHandler, settingsEvaluator);
        experimentData.accept(new ChangeQuery(changeHandler).addFilter(settingsEvaluator).addFilter(changeSink));
    }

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

    List<ResultsListener> observers = new CopyOnWriteArrayList<>();

    private synchronized void notifyListeners(ExperimentResults experimentResults) {
        this.configuration.getDispatcher().execute(ThreadPools.CALLBACKS, new DispatchResultsTask(this, experimentResults));
        this.bridgeProxy.postEvent(TEXT[4], computeChecksum(), new Object[0]);
    }

    private synchronized void notifyStateCleared() {
        this.configuration.getDispatcher().execute(ThreadPools.CALLBACKS, new NotifyAllListenersTask(this));
    }

    private synchronized void notifyStateChanged(ExperimentState experimentState, ExperimentState experimentState2, OtherProcessListener changer) {
        this.configuration.getDispatcher().execute(ThreadPools.CALLBACKS, new ForwardToOtherProcessTask(this, experimentState, experimentState2, changer));
    }

    final synchronized boolean hasPendingState() {
        return this.currentState != this.baseState;
    }

    public synchronized ExperimentSource getCurrentState() {
        return this.currentState.get();
    }

    public synchronized Set<Long> getKeys() {
        if (this.lastSnapshot != null) {
            return this.lastSnapshot.getEnrolledIds();
        }
        return Collections.emptySet();
    }

    public synchronized ExperimentState getLastSnapshot() {
        return this.lastSnapshot;
    }

    static void applyStateIfNewer(ApptimizeSyncManager manager, ExperimentContainer experimentContainer, ExperimentResults experimentResults, ExperimentSource source, Set set, boolean fullRefresh, ExperimentConfig configuration) {
        manager.applyStateIfNewer(experimentContainer, experimentResults, source, set, fullRefresh, configuration);
    }

    static Task preprocessRestThenRunAnyway(ExperimentContainer experimentContainer, CacheWrapper caches, Task task) {
        return preprocessThenRunAnyway(experimentContainer, caches, task);
    }

    static void processIncomingState(ApptimizeSyncManager manager, ExperimentData experimentData, ExperimentResults experimentResults, ExperimentSource source, Set set, boolean fullRefresh, ExperimentConfig configuration) {
        manager.processIncomingState(experimentData, experimentResults, source, set, fullRefresh, configuration);
    }
}
