/*
 * Runs experiment metadata through SessionState from end to end: allocation, persistence and
 * reload, variable values, code-block tests, pinning, user id changes, stopped tests, overrides
 * and winner values. start builds a session over files in the app directory and registers
 * listeners that append formatted strings to the shared calls list, which the tests then search.
 * variant, value and metadataJson assemble metadata JSON. apply hands it to applyServerMetadata
 * and uses settle to drain the callback pool and main looper before checking that the completion
 * task ran exactly once. A second session started over the same files sees the persisted state.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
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
public class ExperimentJobsTest {
    private Application app;
    private ApptimizeCore core;
    private LifecycleController lc;
    /**
     * Filled by the listeners of every session started in a test, as strings such as "run
     * color/red true", so assertions must match the exact text.
     */
    private final List<String> calls = new ArrayList<>();

    /**
     * fastPath is the method that the TestMethodVariant metadata names, and baseline is the
     * fallback. ran records each branch in call order.
     */
    public static class Checkout extends ApptimizeTest {
        final List<String> ran = new ArrayList<>();

        @Override
        public void baseline() {
            ran.add("baseline");
        }

        public void fastPath() {
            ran.add("fastPath");
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        core = new ApptimizeCore(new AppConfig());
        lc = new LifecycleController(new AppConfig(), new SchedulerFactory(app), core);
    }

    private Storage storage(String name) {
        return new Storage(new File(app.getFilesDir(), name));
    }

    private SessionState start(String userId) {
        return start(userId, new HashMap<String, Object>(), new HashMap<String, Object>());
    }

    private SessionState start(String userId, HashMap<String, Object> serverOverrides, HashMap<String, Object> testModeOverrides) {
        Storage db = storage("db.json");
        // The lambda is the lifecycle's checksum and always returns 0.
        PersistentStore store = new PersistentStore(() -> 0L, db, lc);
        ConfigManager overrides = new ConfigManager(store);
        EventManager events = new EventManager(db, overrides, null, lc,
                BatchUploader.create(db, lc, ThreadPools.scheduler), null);
        UserConfigProvider userConfig = new UserConfigProvider();
        return new SessionState(new SnapshotHolder(storage("state.json"), lc, false), events, new RemoteSettingsStore(),
                new MetricsStore(), overrides, new BooleanFlagStore(), new LogTags(new RequestExecutor()), new EnrollmentStore(),
                (experiment, variant, firstRun) -> calls.add("run " + experiment + "/" + variant + " " + firstRun),
                (info, firstRun) -> calls.add("testRun " + info.getTestName() + " " + firstRun),
                new Apptimize.OnTestEnrollmentChangedListener() {
                    @Override
                    public void onEnrolledInTest(ApptimizeTestInfo info) {
                        calls.add("enrolled " + info.getTestName() + "/" + info.getEnrolledVariantName());
                    }

                    @Override
                    public void onUnenrolledInTest(ApptimizeTestInfo info, Apptimize.UnenrollmentReason reason) {
                        calls.add("unenrolled " + info.getTestName() + " " + reason);
                    }
                },
                null, new ConfigResult(new Properties()), "device", "appKey", userId,
                serverOverrides, testModeOverrides, storage("local.json"), storage("pending.json"),
                new UserConfigAttributeSource(userConfig), new SyncScheduler(new RequestExecutor()), app, lc, userConfig,
                false, false, false, false);
    }

    /**
     * testName is always "color" and experimentId is always 1, so every variant built here,
     * including the checkout one, belongs to the test named color. from and to become the
     * sampleStart and sampleEnd of the variant's share.
     */
    private static JSONObject variant(long testId, long variantId, String name, int index, double from, double to, JSONObject... changes) throws Exception {
        JSONArray array = new JSONArray();
        for (JSONObject change : changes) {
            array.put(change);
        }
        return new JSONObject().put("testId", testId).put("experimentId", 1).put("variantId", variantId)
                .put("testName", "color").put("variantName", name).put("variantIndex", index).put("phase", 1)
                .put("sampleStart", from).put("sampleEnd", to).put("changes", array);
    }

    private static JSONObject value(String key, String type, Object value) throws Exception {
        return new JSONObject().put("kind", "Variant").put("key", key).put("type", type).put("value", value);
    }

    /**
     * The version given here is what a reloaded session later reports through
     * getContainer().getVersion().
     */
    private static JSONObject metadataJson(int version, JSONObject... tests) throws Exception {
        JSONArray array = new JSONArray();
        for (JSONObject test : tests) {
            array.put(test);
        }
        return new JSONObject().put("version", version).put("tests", array);
    }

    private static ExperimentData metadata(int version, JSONObject... tests) throws Exception {
        return ExperimentData.fromJson(metadataJson(version, tests), null);
    }

    /** Two variants split the users in halves: exactly one is chosen. */
    private static JSONObject colorTestJson() throws Exception {
        // Version 3; both variants set string::color, so reading color returns the name of the
        // chosen variant.
        return metadataJson(3,
                variant(11, 101, "red", 0, 0.0, 0.5, value("string::color", "string", "red")),
                variant(12, 102, "green", 1, 0.5, 1.0, value("string::color", "string", "green")));
    }

    private static ExperimentData colorTest() throws Exception {
        return ExperimentData.fromJson(colorTestJson(), null);
    }

    /**
     * Three rounds of a no-op on the callback pool followed by an idle main looper let work that
     * passes between the two threads finish.
     */
    private void settle() throws Exception {
        for (int i = 0; i < 3; i++) {
            ThreadPools.callbacks.submit(new NoOpTask()).get();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void apply(SessionState session, ExperimentData data) throws Exception {
        apply(session, data, "hash");
    }

    /**
     * The completion task adds one entry per run, and the assertion requires exactly one run per
     * apply, also when the metadata is older than the current state.
     */
    private void apply(SessionState session, ExperimentData data, String urlHash) throws Exception {
        final List<String> done = new ArrayList<>();
        session.applyServerMetadata(data, urlHash, "etag", new NoOpTask() {
            @Override
            public void run() {
                done.add("done");
            }
        });
        settle();
        assertEquals(1, done.size());
    }

    @Test
    public void metadataIsFetchedAllocatedPersistedAndReloaded() throws Exception {
        BackendStub backend = new BackendStub().start();
        // The device list's key is a hidden string (""); a listed device turns the disable guard on.
        backend.serveJson("/metadata", colorTestJson().put("", new JSONArray().put(FileUtils.getDeviceId())).toString());
        shadowOf(app).setSystemService("", app.getSystemService(Context.ACTIVITY_SERVICE));
        // The static logGate is replaced for this test and set back to null at the end, so other
        // tests do not see it.
        Apptimize.logGate = new ConfigCache(app, lc, true, false);
        assertFalse(Apptimize.logGate.isEnabled());
        SessionState session = start("user-1");
        List<String> processed = new ArrayList<>();
        session.addExperimentsProcessedListener(() -> processed.add("processed"));
        session.addSourceListener(() -> processed.add("source"));
        // trySync fetches the metadata from the stub and must report success.
        assertTrue(new ServerSyncer(session, "appKey", backend.getBaseUrl() + "/metadata", lc, new RequestExecutor()).trySync());
        settle();
        backend.stop();
        assertTrue(Apptimize.logGate.isEnabled());
        Apptimize.logGate = null;

        assertEquals(1, session.getCurrentExperiments().getEnrolledIds().size());
        assertTrue(processed.contains("processed"));
        assertTrue(processed.contains("source"));

        // A second session over the same files reloads the version 3 state and the same enrolled
        // ids without syncing again.
        SessionState restarted = start("user-1");
        settle();
        assertEquals(3, restarted.getCurrentState().getContainer().getVersion());
        assertEquals(session.getCurrentExperiments().getEnrolledIds(), restarted.getCurrentExperiments().getEnrolledIds());
    }

    @Test
    public void variableGetsTheEnrolledValueAndRecordsTheRun() throws Exception {
        SessionState session = start("user-1");
        apply(session, colorTest());
        ApptimizeSession api = new ApptimizeSession(session, null, lc, app, "appKey", null, null, null, new Properties(), true);

        String color = api.getValue(new ApptimizeVar<>("color", "string", null, "blue"));
        // Which variant is chosen depends on allocation for user-1, so either name is accepted.
        assertTrue(color.equals("red") || color.equals("green"));
        // A variable that no metadata defines falls back to its default, blue.
        assertEquals("blue", api.getValue(new ApptimizeVar<>("size", "string", null, "blue")));
        settle();
        assertTrue(calls.contains("enrolled color/" + color));
        assertTrue(calls.contains("run color/" + color + " true"));
        assertTrue(calls.contains("testRun color YES"));
        assertTrue(session.getTestInfoMap().get("color").userHasParticipated());
    }

    @Test
    public void codeBlockTestRunsTheVariantMethodOrTheBaseline() throws Exception {
        SessionState session = start("user-1");
        // Changes the kind to TestMethodVariant and names fastPath as the method, with a sample
        // range covering 0.0 to 1.0.
        JSONObject method = value("::checkout", "test", null).put("kind", "TestMethodVariant").put("methodName", "fastPath");
        apply(session, metadata(1, variant(21, 201, "fast", 0, 0.0, 1.0, method)));
        ApptimizeSession api = new ApptimizeSession(session, null, lc, app, "appKey", null, null, null, new Properties(), true);

        Checkout test = new Checkout();
        // runTest returns null in both cases. "checkout" runs fastPath; "other" has no metadata
        // and runs baseline, giving [fastPath, baseline].
        assertNull(api.runTest("checkout", test));
        assertNull(api.runTest("other", test));
        assertEquals("[fastPath, baseline]", test.ran.toString());
        // The lookup uses "color" because variant fixes every testName to that value.
        assertTrue(session.getTestInfoMap().get("color").userHasParticipated());
    }

    @Test
    public void pinnedVariantIsForcedAndUserIdChangeUnenrolls() throws Exception {
        SessionState session = start("user-1");
        apply(session, colorTest());
        String chosen = session.getTestInfoMap().get("color").getEnrolledVariantName();
        // Variant ids are 101 for red and 102 for green; this picks the id of the variant not
        // chosen.
        long other = chosen.equals("red") ? 102L : 101L;

        // Pinning the other variant switches the enrollment, and the listener reports the switch
        // as VARIANT_CHANGED.
        session.addPinnedTest(other);
        settle();
        assertEquals(chosen.equals("red") ? "green" : "red", session.getTestInfoMap().get("color").getEnrolledVariantName());

        assertTrue(calls.contains("unenrolled color VARIANT_CHANGED"));

        calls.clear();
        // Changing the user id unenrolls the test, with the reason CUSTOMER_USER_ID_CHANGED.
        session.changeUserId("user-2");
        settle();
        assertTrue(calls.contains("unenrolled color CUSTOMER_USER_ID_CHANGED"));
    }

    @Test
    public void stateIsMirroredThroughARegisteredProxy() throws Exception {
        SessionState session = start("user-1");
        // The proxy is looked up in the core under the class name, after start; the test requires
        // it to exist.
        ActionInvoker proxy = core.getVariable(ApptimizeSyncManager.class.getName());
        assertNotNull(proxy);
        long before = proxy.getTarget().computeChecksum();
        apply(session, colorTest());
        // Applying metadata must change the checksum reported by the proxy's target.
        assertTrue(before != proxy.getTarget().computeChecksum());
    }

    @Test
    public void stoppedTestUnenrollsAndOlderMetadataStillCompletesTheSync() throws Exception {
        SessionState session = start("user-1");
        apply(session, colorTest());
        // Version 4 metadata lists no tests, so color stops and is reported as EXPERIMENT_STOPPED.
        apply(session, metadata(4));
        assertTrue(calls.contains("unenrolled color EXPERIMENT_STOPPED"));

        // colorTest is version 3, older than the current 4, and comes with a different URL hash.
        // apply still requires the completion task to run once, yet the state stays at version 4.
        apply(session, colorTest(), "otherUrls");
        assertEquals(4, session.getCurrentState().getContainer().getVersion());
    }

    @Test
    public void serverAndTestModeOverridesAreBothAppliedAtStart() {
        HashMap<String, Object> server = new HashMap<>();
        server.put("server", 1);
        HashMap<String, Object> testMode = new HashMap<>();
        testMode.put("testMode", 2);
        SessionState session = start("user-1", server, testMode);
        // Each map stays under its own namespace, so neither replaces the other.
        assertEquals(1, session.getOverridesFor(KeyNamespace.SERVER).get("server"));
        assertEquals(2, session.getOverridesFor(KeyNamespace.TEST_MODE).get("testMode"));
    }

    @Test
    public void winnerValueAppliesWithoutEnrollmentAndIsReported() throws Exception {
        SessionState session = start("user-1");
        JSONObject winner = value("string::size", "string", "large").put("kind", "WinnerVariant");
        JSONObject experiment = new JSONObject().put("", new JSONArray().put(winner));
        // Version 2 metadata with no tests delivers the winner change only through the experiments
        // array.
        apply(session, ExperimentData.fromJson(metadataJson(2).put("experiments", new JSONArray().put(experiment)), null));
        ApptimizeSession api = new ApptimizeSession(session, null, lc, app, "appKey", null, null, null, new Properties(), true);

        // The winner value is returned with no enrollment: the test info map stays empty, and the
        // single instant update is typed WINNER.
        assertEquals("large", api.getValue(new ApptimizeVar<>("size", "string", null, "small")));
        assertTrue(session.getTestInfoMap().isEmpty());
        assertEquals(UpdateType.WINNER, session.getInstantUpdateMap().values().iterator().next().getType());
    }
}
