/*
 * Exercises event tracking and storage through a SessionState whose events and overrides live in
 * one file-backed Storage in the app's files directory. setUp starts a core and lifecycle
 * controller that every helper shares. start wires an EventManager, kept in the events field, into
 * a new session. apply feeds experiment metadata to the session and drains the callback pool and
 * main looper. stored flushes and then reads one field from each stored event. The tests cover how
 * tracked events are stamped, persistence across a new Storage and EventManager, removal after a
 * successful upload to a BackendStub, retention after a failed upload, and automatic event kinds.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.apptimize.stub.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class EventJobsTest {
    private Application app;
    private LifecycleController lc;
    /**
     * Every Storage built over this file reads the same data, which is how the restart test sees
     * events written by a different instance.
     */
    private File dbFile;
    private EventManager events;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).setSystemService("", app.getSystemService(Context.ACTIVITY_SERVICE));
        // Robolectric refuses bind requests to the service component during the tests.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, ApptimizeService.class));
        ApptimizeCore core = new ApptimizeCore(new AppConfig());
        // The core is started with the application before the lifecycle controller is built from
        // it.
        core.start(app);
        lc = new LifecycleController(new AppConfig(), new SchedulerFactory(app), core);
        dbFile = new File(app.getFilesDir(), "db.json");
    }

    /**
     * The lifecycle passed to the PersistentStore reports a constant checksum of 0, and its stop
     * and pause hooks do nothing.
     */
    private ConfigManager overrides(Storage db) {
        return new ConfigManager(new PersistentStore(new Lifecycle() {
            @Override
            public long computeChecksum() {
                return 0;
            }

            @Override
            public void onStop() {
            }

            @Override
            public void onPause() {
            }
        }, db, lc));
    }

    /**
     * The uploader shares the event Storage and runs on the scheduler pool. The EventSender is an
     * empty anonymous implementation, so only its default methods apply.
     */
    private EventManager eventManager(Storage db, ConfigManager overrides) {
        return new EventManager(db, overrides, null, lc, BatchUploader.create(db, lc, ThreadPools.scheduler), new EventSender() { });
    }

    /**
     * Each call replaces the events field, so helpers always read the newest manager. Session
     * state, local data and pending data go to separate files, which leaves db.json holding only
     * events and overrides.
     */
    private SessionState start(Map<String, Object> serverOverrides) {
        Storage db = new Storage(dbFile);
        ConfigManager overrides = overrides(db);
        events = eventManager(db, overrides);
        UserConfigProvider userConfig = new UserConfigProvider();
        return new SessionState(new SnapshotHolder(new Storage(new File(app.getFilesDir(), "state.json")), lc, false), events,
                new RemoteSettingsStore(), new MetricsStore(), overrides, new BooleanFlagStore(),
                new LogTags(new RequestExecutor()), new EnrollmentStore(), null, null, null, null,
                new ConfigResult(new Properties()), "device", "appKey", "user", serverOverrides, new HashMap<String, Object>(),
                new Storage(new File(app.getFilesDir(), "local.json")), new Storage(new File(app.getFilesDir(), "pending.json")),
                new UserConfigAttributeSource(userConfig), new SyncScheduler(new RequestExecutor()), app, lc, userConfig,
                false, false, false, false);
    }

    /**
     * Builds one test with a single variant "red" that sets string::color, with a sample range
     * from 0.0 to 1.0. A null uploadUrl yields an empty uploadUrls array.
     */
    private static ExperimentData metadata(String uploadUrl) throws Exception {
        JSONObject variant = new JSONObject().put("testId", 11).put("experimentId", 1).put("variantId", 101)
                .put("testName", "color").put("variantName", "red").put("variantIndex", 0).put("phase", 1)
                .put("sampleStart", 0.0).put("sampleEnd", 1.0).put("changes", new JSONArray().put(new JSONObject()
                        .put("kind", "Variant").put("key", "string::color").put("type", "string").put("value", "red")));
        JSONObject json = new JSONObject().put("version", 2).put("tests", new JSONArray().put(variant))
                .put("uploadUrls", uploadUrl == null ? new JSONArray() : new JSONArray().put(uploadUrl));
        return ExperimentData.fromJson(json, null);
    }

    /**
     * Applying metadata finishes on other threads. Each of the three rounds waits for a no-op on
     * the callback pool and then idles the main looper, so work that hops between the two can
     * complete.
     */
    private static void apply(SessionState session, ExperimentData data) throws Exception {
        session.applyServerMetadata(data, "hash", "etag", new NoOpTask());
        for (int i = 0; i < 3; i++) {
            ThreadPools.callbacks.submit(new NoOpTask()).get();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Flushes first so buffered events are written before the read; an event missing the field
     * contributes optString's default.
     */
    private List<String> stored(String field) throws Exception {
        events.flush();
        List<String> values = new ArrayList<>();
        for (JSONObject event : events.loadStoredEvents()) {
            values.add(event.optString(field));
        }
        return values;
    }

    @Test
    public void trackedEventsAreStampedAndStored() throws Exception {
        SessionState session = start(new HashMap<String, Object>());
        session.trackSimpleEvent("open");
        session.trackValueEvent("spend", 2.5);
        session.trackAccumulatedEvent("time", 3);
        session.trackEventWithType("buy", Target.ALWAYS_ENABLED, new HashMap<String, Object>());
        session.trackEventWithParams("props", Collections.<String, Object>singletonMap("a", 1));

        // Each of the four named tracking calls leaves an event carrying its name; the params call
        // is checked by its PROPERTIES kind instead.
        assertTrue(stored("name").containsAll(List.of("open", "spend", "time", "buy")));
        assertTrue(stored("kind").contains("PROPERTIES"));
        for (JSONObject event : events.loadStoredEvents()) {
            // Every stored event must carry a positive startTime and also have launchTime and
            // device fields.
            assertTrue(event.getLong("startTime") > 0 && event.has("launchTime") && event.has("device"));
        }
    }

    @Test
    public void storedEventsSurviveARestartAndLeaveTheStoreOnceUploaded() throws Exception {
        BackendStub backend = new BackendStub().start();
        SessionState session = start(new HashMap<String, Object>());
        // The metadata's upload URL points at the stub, so the later uploadPendingData call sends
        // its batch there.
        apply(session, metadata(backend.getBaseUrl() + "/events"));
        assertEquals(1, session.getEventSummaries().size());
        session.trackSimpleEvent("open");
        session.trackEventWithParams("batched", new HashMap<String, Object>());
        events.flush();
        int tracked = events.countStoredEvents();
        // After this wait the file must still hold every tracked event, showing that nothing left
        // the store before the explicit upload.
        Thread.sleep(2500);
        assertEquals(tracked, new Storage(dbFile).getEvents().size());
        // A new Storage and EventManager over the same file report the same count, as they would
        // after a restart.
        assertEquals(tracked, eventManager(new Storage(dbFile), overrides(new Storage(dbFile))).countStoredEvents());

        session.uploadPendingData();
        events.flush();
        backend.stop();
        // The first request the stub received carries an events array, and its length must equal
        // the tracked count.
        JSONArray sent = new JSONObject(backend.getReceived().get(0).body).getJSONArray("events");
        assertEquals(tracked, sent.length());
        assertTrue(sent.toString().contains("\"open\""));
        // After the upload succeeds, the file holds no events.
        assertEquals(0, new Storage(dbFile).getEvents().size());
    }

    @Test
    public void eventsStayStoredWhenTheUploadFails() throws Exception {
        BackendStub backend = new BackendStub().start();
        // The URL is captured before the stub stops, so the upload targets a server that no longer
        // answers.
        String url = backend.getBaseUrl() + "/events";
        backend.stop();
        SessionState session = start(new HashMap<String, Object>());
        apply(session, metadata(url));
        session.trackSimpleEvent("open");
        events.flush();
        int tracked = events.countStoredEvents();
        session.uploadPendingData();
        events.flush();
        // The failed upload leaves the stored count unchanged.
        assertEquals(tracked, events.countStoredEvents());
    }

    @Test
    public void automaticEventsAreRecorded() throws Exception {
        // Starts with the server override plan=gold.
        SessionState session = start(Collections.<String, Object>singletonMap("plan", "gold"));
        apply(session, metadata(null));
        ApptimizeSession api = new ApptimizeSession(session, null, lc, app, "appKey", null, null, null, new Properties(), true);
        // Reading the variable through the session API returns the variant value and causes the
        // QUERY, STATE and ACTION events checked below.
        assertEquals("red", api.getValue(new ApptimizeVar<>("color", "string", null, "blue")));

        List<String> kinds = stored("kind");
        assertTrue(kinds.toString(), kinds.containsAll(List.of("QUERY", "STATE", "ACTION")));

        events.sendResults(Collections.singleton(11L), Collections.singletonList(new Filter(11, 1, 0)));
        events.flush();
        // sendResults appends one event after the kinds.size() events counted above, so that index
        // selects it; its ids and filters carry test id 11.
        JSONObject query = events.loadStoredEvents().get(kinds.size());
        assertEquals("[11]", query.getJSONArray("ids").toString());
        assertEquals(11, query.getJSONArray("filters").getJSONObject(0).getLong("id"));
    }
}
