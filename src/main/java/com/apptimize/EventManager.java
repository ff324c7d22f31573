/*
 * Builds timestamped event payloads, hands them to a StoreManager uploader, and reads or counts
 * persisted events for upload. Each typed record method wraps its data in a builder and calls
 * storeEvent. Unless the uploader is disabled, storeEvent stamps the synced time, elapsed time,
 * launch time and current attributes onto the builder and dispatches it in DIRECT or QUEUED store
 * mode. Lifecycle callbacks and the public control methods forward to the uploader. Reads of
 * stored events take the batchUploader lock and relax StrictMode disk-write checks while they run.
 */
package com.apptimize;

import android.os.StrictMode;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class EventManager implements Lifecycle {

    static final String tag;

    /**
     * Set to false by the static initializer and not read in this class.
     */
    public static boolean enabled;

    final EventListSource eventList;
    private final ConfigManager attributeSource;
    final Storage database;

    final LifecycleController lifecycle;
    final BatchUploader batchUploader;

    ActionInvoker proxy;
    private EventUploader uploader;

    final EventSender sender;

    /**
     * Synced clock time taken once at construction. Every stamped event carries it as its launch
     * time.
     */
    final long launchTime;

    private static final String[] strings;

    public EventManager(Storage database, ConfigManager attributeSource, EventListSource eventList,
                        LifecycleController lifecycle, BatchUploader batchUploader, EventSender sender) {
        this.database = database;
        this.attributeSource = attributeSource;
        this.eventList = eventList;
        this.lifecycle = lifecycle;
        this.batchUploader = batchUploader;
        this.sender = sender;

        this.launchTime = this.lifecycle.getClock().getSyncedTime();

        // register returns the factory, so the two registrations are chained. If a lookup throws
        // NoSuchMethodException, the error is logged and build still runs with whatever was
        // registered before the failure.
        ReflectionProxyFactory proxyFactory = new ReflectionProxyFactory(this);
        try {
            proxyFactory
                    .register(strings[0], EventManager.class.getDeclaredMethod("",
                            BaseBuilder.class, EntryStore.class))
                    .register(strings[1], EventManager.class.getDeclaredMethod(
                            "", String.class));
        } catch (NoSuchMethodException e) {
            Logger.logReleaseErrorThrowable(tag, strings[2], e);
        }
        this.proxy = proxyFactory.build(lifecycle.getCore());

        // createUploader passes this, so the uploader receives a manager whose other fields are
        // already set.
        uploader = createUploader();
    }

    @Override
    public long computeChecksum() {
        return 0L;
    }

    @Override
    public void onStop() {
        stop();
    }

    /**
     * Pausing flushes the uploader, whereas onStop stops it.
     */
    @Override
    public void onPause() {
        flush();
    }

    // delegation
    public void submit(String userId) {
        uploader.submit(userId);
    }
    public void stop() {
        uploader.stop();
    }
    public void resume() {
        uploader.resume();
    }
    public void flush() {
        uploader.flush();
    }
    public void reset() {
        uploader.reset();
    }
    public void applyFilters(Set<Target> targets) {
        uploader.applyFilters(targets);
    }

    /**
     * Overridable step that storeEvent calls after the builder has been stamped.
     */
    protected void dispatchEvent(BaseBuilder<?, ?> builder, EntryStore store) {
        enqueueEvent(builder, store);
    }

    /**
     * A DIRECT-mode event carrying the name, target and attributes. Like the other record methods,
     * it is dropped without notice when the uploader is disabled.
     */
    protected void trackEvent(String name, Target target, Map<String, Object> attributes) {
        storeEvent(RequestResult.create().setName(name).setTarget(target).setParams(attributes), EntryStore.DIRECT);
    }

    /**
     * Stored in QUEUED mode rather than DIRECT.
     */
    protected void recordMessage(String name, Map<String, Object> attributes) {
        storeEvent(PropertiesPayload.create().setName(name).setAttributes(attributes), EntryStore.QUEUED);
    }

    protected void recordAction(Filter filter) {
        storeEvent(ActionPayload.create().setId(filter.getId()).setFilter(filter), EntryStore.DIRECT);
    }

    protected void flushQueue() {
        storeEvent(FlushEvent.create(), EntryStore.QUEUED);
    }

    protected void sendAll() {
        storeEvent(SendAllEvent.create(), EntryStore.DIRECT);
    }

    protected void updateState(int version, Set<Long> ids, List<Filter> filters) {
        storeEvent(RequestPayload.create().setVersion(version).setIds(ids).setFilters(filters), EntryStore.DIRECT);
    }

    /**
     * The attributes are read here for the params, and storeEvent reads them again for the stored
     * attributes, so the two can differ if the attributes change in between.
     */
    protected void sendResults(Set<Long> ids, List<Filter> filters) {
        storeEvent(
                QueryResult.create().setIds(ids).setFilters(filters).withParams(attributeSource.getAttributes(PropertyMap.newFilter())),
                EntryStore.DIRECT);
    }

    protected void sendSamples(List<AttributeMap> attributes) {
        storeEvent(ListPayload.create().setAttributes(attributes), EntryStore.QUEUED);
    }

    /**
     * Receives the samples and records nothing.
     */
    protected void ignoreSamples(List<AttributeMap> attributes) {
    }

    protected List<JSONObject> loadStoredEvents() {
        // Ensures the service is running before touching storage. Disk writes are then allowed on
        // this thread, and the previous policy is restored in finally even if the read throws.
        lifecycle.getCore().ensureServiceRunning();
        List<JSONObject> retval = new ArrayList<>();
        StrictMode.ThreadPolicy savedPolicy = StrictMode.allowThreadDiskWrites();
        try {
            // Get all the events from the database so they can be sent
            ConfigSource conn = database.open();
            // Holding the batchUploader lock across the flush and the read means events flushed
            // here are included in the read and no other holder of the lock runs in between.
            synchronized(batchUploader) {
                // Flush the pending events first.
                batchUploader.flush();
                // The transaction is committed after a successful read and closed in every case.
                // If readEvents throws, nothing is committed and the exception propagates once
                // StrictMode has been restored.
                Transaction statement = conn.getTransaction();
                try {
                    retval = statement.readEvents();
                    statement.commit();
                } finally {
                    statement.close();
                }
            }
        } finally {
            StrictMode.setThreadPolicy(savedPolicy);
        }
        return retval;
    }

    /**
     * Returns false when the core is disabled, without touching storage. Otherwise it returns true
     * when the stored and pending events together number more than zero.
     */
    protected boolean hasStoredEvents() {
        if (!lifecycle.getCore().isEnabled()) {
            return false;
        }
        return (countStoredEvents() != 0);
    }

    protected int countStoredEvents() {
        lifecycle.getCore().ensureServiceRunning();
        int retval = 0;
        StrictMode.ThreadPolicy savedPolicy = StrictMode.allowThreadDiskWrites();
        try {
            ConfigSource conn = database.open();
            synchronized(batchUploader) {
                Transaction statement = conn.getTransaction();
                try {
                    // Sum of persisted events and batch entries not yet flushed; for example, 3
                    // stored plus 2 pending gives 5. No flush happens here, and the lock keeps
                    // both counts from the same moment with respect to other holders of the lock.
                    retval = statement.countEvents() + batchUploader.pendingCount();
                    statement.commit();
                } finally {
                    statement.close();
                }
            }
        } finally {
            StrictMode.setThreadPolicy(savedPolicy);
        }
        return retval;
    }

    protected void uploadEvents(List<JSONObject> events, HttpURLConnection conn) {
        uploader.upload(events, conn);
    }

    private void enqueueEvent(BaseBuilder<?, ?> builder, EntryStore store) {
        uploader.enqueue(builder, store);
    }

    private void storeEvent(BaseBuilder<?, ?> builder, EntryStore store) {
        // A disabled uploader drops the event before stamping, so no clock or attribute reads take
        // place.
        if (!uploader.isDisabled()) {
            stampEvent(builder);
            dispatchEvent(builder, store);
        }
    }

    /**
     * The start time comes from the synced clock and the end time from the elapsed clock.
     */
    private void stampEvent(BaseBuilder<?, ?> builder) {
        applyTimes(builder, lifecycle.getClock().getSyncedTime(), lifecycle.getClock().getElapsedTime());
    }
    /**
     * Times are set before stored attributes are attached.
     */
    private void applyTimes(BaseBuilder<?, ?> builder, long started, long ended) {
        setTimes(builder, started, ended);
        attachStoredAttributes(builder);
    }
    private void attachStoredAttributes(BaseBuilder<?, ?> builder) {
        builder.setStoredAttributes(attributeSource.getAttributes(PropertyMap.newFilter()));
    }
    private void setTimes(BaseBuilder<?, ?> builder, long started, long ended) {
        builder.setStartTime(started);
        builder.setEndTime(ended);
        builder.setLaunchTime(launchTime);
    }

    private EventUploader createUploader() {
        return new StoreManager(this);
    }

    /**
     * Static bridges that let other classes in the package stamp a builder or attach attributes to
     * it without going through storeEvent.
     */
    static void stampEvent(EventManager manager, BaseBuilder builder) {
        manager.stampEvent(builder);
    }

    static void attachStoredAttributes(EventManager manager, BaseBuilder builder) {
        manager.attachStoredAttributes(builder);
    }

    static {
        // Three passes fill the table: state -1 writes slot 0, state 0 writes slot 1, and state 1
        // writes slot 2. The state 1 pass then publishes strings, sets tag and sets enabled to
        // false.
        String[] decoded = new String[3];
        String[] slots = decoded;
        int index = 0;
        String encoded = "";
        int state = -1;
        outer:
        while (true) {
            int current = state;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int end = length;
            char[] buffer = chars;
            int mode;
            if (length == 1) {
                mode = 0;
            } else {
                mode = 1;
            }
            while (true) {
                if (mode == 0) {
                    char[] work = buffer;
                    int at = pos;
                    while (true) {
                        char ch = work[at];
                        int key;
                        // Position-mod-5 XOR keys for this class's table.
                        switch (pos % 5) {
                            case 0:
                                key = 74;
                                break;
                            case 1:
                                key = 1;
                                break;
                            case 2:
                                key = 116;
                                break;
                            case 3:
                                key = 35;
                                break;
                            default:
                                key = 91;
                                break;
                        }
                        work[at] = (char) (ch ^ key);
                        pos++;
                        if ((end = end) != 0) {
                            break;
                        }
                        work = buffer;
                        at = end;
                    }
                    mode = 1;
                    continue;
                }
                if ((end = end) <= pos) {
                    String value = new String(buffer).intern();
                    int remaining = end;
                    switch (current) {
                        case 0:
                            slots[index] = value;
                            slots = decoded;
                            index = 2;
                            encoded = "";
                            state = 1;
                            continue outer;
                        case 1:
                            slots[index] = value;
                            strings = decoded;
                            tag = EventManager.class.getSimpleName();
                            enabled = false;
                            break outer;
                        default:
                            slots[index] = value;
                            slots = decoded;
                            index = 1;
                            encoded = "";
                            state = 0;
                            continue outer;
                    }
                }
                mode = 0;
            }
        }
    }
}
