/*
 * Carries the state shared between the start-up steps, each of which reads fields set by earlier
 * ones. register needs the stores from load, attach the managers from register, restore the
 * session state from attach, and start the channel and image loader from restore and schedule, so
 * the declared order must be kept. prepare and configure always run. Every later step returns at
 * once while the guard made in configure reports enabled, so a guard that turns on midway skips
 * only the remaining steps. finish then leaves Apptimize.session unset.
 */
package com.apptimize;

import android.app.Application;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

/**
 * The library's start-up in this process, step by step (StartupTask runs the steps in order):
 * builds the core, the stores, the session state, the editor link and the view tracking, and
 * stops after the step that finds the disable guard on.
 */
class Initializer {
    static int runCount;

    private final Application application;
    private final String appKey;
    private final ApptimizeOptions options;
    private final Properties properties;

    private AppConfig appConfig;
    private ApptimizeCore core;
    private LifecycleController controller;
    /**
     * Set in configure; while it is null, stopped() reports false.
     */
    private ConfigCache guard;
    private Storage stateStorage;
    private Storage pendingStorage;
    private Storage localStorage;
    private Storage eventStorage;
    private Storage settingsStorage;
    private PersistentStore persistentStore;
    private ConfigManager configManager;
    private MetricsStore metricsStore;
    private EventManager eventManager;
    private RequestExecutor requests;
    private SessionState sessionState;
    private ReportingChannel channel;
    private ApptimizeSession session;
    private SessionConnectivity connectivity;
    private ImageLoader2 imageLoader;
    private ActivityStateTracker stateTracker;
    private ViewTracker3 viewTracker;

    Initializer(Application application, String appKey, ApptimizeOptions options, Properties properties) {
        this.application = application;
        this.appKey = appKey;
        this.options = options;
        this.properties = properties;
    }

    /**
     * Checked at the top of each step from load on; true only once the guard exists and reports
     * enabled.
     */
    private boolean stopped() {
        return guard != null && guard.isEnabled();
    }

    void prepare() {
        // Set first so that every later start-up step logs at the chosen level.
        Logger.setLogLevel(options.getLogLevel());
        ApptimizeSession.validateProperties(properties);
        appConfig = new AppConfig();
        core = new ApptimizeCore(appConfig);
        core.start(application);
        // The core is published to Apptimize only after it has been started.
        Apptimize.setCore(core);
    }

    void configure() {
        controller = new LifecycleController(appConfig, new SchedulerFactory(application), core);
        controller.start();
        // The guard is given the already started controller and is also published as
        // Apptimize.logGate.
        guard = new ConfigCache(application, controller, true, false);
        Apptimize.logGate = guard;
        guard.sendPendingEvents(controller);
        // Only constructed here, with the controller; no reference to it is kept.
        new CallStackInspector(controller);
    }

    void load() {
        if (stopped()) {
            return;
        }
        File dir = application.getFilesDir();
        stateStorage = new Storage(new File(dir, "state.json"));
        pendingStorage = new Storage(new File(dir, "pending.json"));
        localStorage = new Storage(new File(dir, "local.json"));
        eventStorage = new Storage(new File(dir, "events.json"));
        settingsStorage = new Storage(new File(dir, "settings.json"));
        metricsStore = new MetricsStore();
        requests = new RequestExecutor();
        connectivity = new SessionConnectivity(application, null, controller);
    }

    void register() {
        if (stopped()) {
            return;
        }
        // Uses connectivity and settingsStorage from load; the event manager and its uploader
        // share eventStorage.
        persistentStore = new PersistentStore(connectivity, settingsStorage, controller);
        configManager = new ConfigManager(persistentStore);
        BatchUploader uploader = BatchUploader.create(eventStorage, controller, ThreadPools.scheduler);
        eventManager = new EventManager(eventStorage, configManager, null, controller, uploader, null);
    }

    void attach() {
        if (stopped()) {
            return;
        }
        UserConfigProvider userConfig = new UserConfigProvider();
        // Takes the stores from load, the managers from register and the device id, which
        // FileUtils fixes for the process once it is first read.
        sessionState = new SessionState(new SnapshotHolder(stateStorage, controller, false), eventManager,
                new RemoteSettingsStore(), metricsStore, configManager, new BooleanFlagStore(),
                new LogTags(requests), new EnrollmentStore(), null, null, null,
                new ArrayList<Apptimize.OnExperimentsProcessedListener>(), new ConfigResult(properties),
                FileUtils.getDeviceId(), appKey, AppUtils.getStoredUserId(application),
                new HashMap<String, Object>(), new HashMap<String, Object>(), localStorage, pendingStorage,
                new UserConfigAttributeSource(userConfig), new SyncScheduler(requests), application, controller,
                userConfig, false, true, false, false);
    }

    void restore() {
        if (stopped()) {
            return;
        }
        // The syncer is built first because the channel is given it and forceSync is called on it
        // once the session has started.
        ServerSyncer syncer = new ServerSyncer(sessionState, appKey, options.getServerUrl(), controller, requests);
        // Whether the editor URL is null is passed as a boolean argument, and appKey fills two of
        // the parameters.
        channel = new ReportingChannel(appKey, appKey, SchedulerFactory.SDK_VERSION, options.getEditorUrl(),
                new DeviceMetadata(application, AppUtils.isDebuggable(application, controller)), sessionState,
                syncer, controller, options.getEditorUrl() == null, options.getServerUrl(), requests);
        session = new ApptimizeSession(sessionState, channel, controller, application, appKey,
                stateStorage, pendingStorage, options, properties, true);
        session.start();
        syncer.forceSync();
    }

    void schedule() {
        if (stopped()) {
            return;
        }
        // Built here so that start can hand it to the view tracker.
        imageLoader = new ImageLoader2(application, ThreadPools.background, connectivity);
    }

    void start() {
        if (stopped()) {
            return;
        }
        // One HookSource is shared by the state tracker, the view tracker and the activity
        // monitor, and it registers with the Application as it is made.
        HookSource hooks = new HookSource(application);
        stateTracker = new ActivityStateTracker(hooks, controller, guard);
        // The channel gets the state tracker before it starts.
        channel.attach(stateTracker);
        channel.start();
        viewTracker = new ViewTracker3(application.getClassLoader(), hooks, channel, controller, sessionState,
                new ActivityTracker2(), imageLoader, false);
        // Only constructed here, with the hooks and the view tracker's parts; no reference to it
        // is kept.
        new ActivityMonitor(hooks, viewTracker.activityTracker, viewTracker.scheduler);
    }

    void notifyReady() {
        if (stopped()) {
            return;
        }
        Analytics.init(controller, application, sessionState, viewTracker);
    }

    /**
     * The session is published only when the guard did not stop start-up; otherwise
     * Apptimize.session is left as it was.
     */
    void finish() {
        if (!stopped()) {
            Apptimize.session = session;
        }
    }
}
