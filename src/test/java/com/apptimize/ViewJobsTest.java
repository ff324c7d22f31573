/*
 * Covers the view-side jobs under Robolectric: applying a served change to a resumed activity, the
 * delayed app-stop callback, the editor connection that receives hierarchies and screenshots, view
 * serialization behind a runtime flag, frame diffing, and image download with a disk cache. A
 * helper builds a full SessionState from file-backed Storage in the app's files directory and the
 * LifecycleController made in setUp. The background pools and the main looper are driven by hand
 * through settle and await, so callbacks that hop between threads have run before the assertions.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.apptimize.stub.BackendStub;
import com.apptimize.stub.EditorStub;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ViewJobsTest {
    private Application app;
    private LifecycleController lc;

    /**
     * Shows one TextView with the text Original, which a served change is expected to replace.
     */
    public static class ScreenActivity extends Activity {
        TextView label;

        @Override
        protected void onCreate(Bundle state) {
            super.onCreate(state);
            label = new TextView(this);
            label.setText("Original");
            setContentView(label);
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Each test gets a fresh LifecycleController, shared by the session, trackers and image
        // loader built below.
        lc = new LifecycleController(new AppConfig(), new SchedulerFactory(app), new ApptimizeCore(new AppConfig()));
    }

    private Storage storage(String name) {
        return new Storage(new File(app.getFilesDir(), name));
    }

    private SessionState session() {
        // The same db.json Storage backs both the persistent store and the event manager, so they
        // read and write one file.
        Storage db = storage("db.json");
        PersistentStore store = new PersistentStore(() -> 0L, db, lc);
        ConfigManager overrides = new ConfigManager(store);
        EventManager events = new EventManager(db, overrides, null, lc,
                BatchUploader.create(db, lc, ThreadPools.scheduler), null);
        UserConfigProvider userConfig = new UserConfigProvider();
        // The arguments are positional: the snapshot holder, event manager and stores come first,
        // then the ids device, appKey and user-1, two empty attribute maps, three more Storage
        // files, and four false flags at the end.
        return new SessionState(new SnapshotHolder(storage("state.json"), lc, false), events, new RemoteSettingsStore(),
                new MetricsStore(), overrides, new BooleanFlagStore(), new LogTags(new RequestExecutor()), new EnrollmentStore(),
                null, null, null, null, new ConfigResult(new Properties()), "device", "appKey", "user-1",
                new HashMap<String, Object>(), new HashMap<String, Object>(), storage("local.json"), storage("pending.json"),
                new UserConfigAttributeSource(userConfig), new SyncScheduler(new RequestExecutor()), app, lc, userConfig,
                false, false, false, false);
    }

    private ImageLoader2 images() {
        // The image loader runs on the background pool and gets its own connectivity check.
        return new ImageLoader2(app, ThreadPools.background, new SessionConnectivity(app, null, lc));
    }

    private static void settle() throws Exception {
        // Each round waits for a no-op to finish on the callback pool and then runs the main
        // looper's pending messages, so work passing between the two a few times has finished;
        // three is a fixed bound, not a wait on a condition.
        for (int i = 0; i < 3; i++) {
            ThreadPools.callbacks.submit(new NoOpTask()).get();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private interface Check {
        boolean done() throws Exception;
    }

    private static void await(Check check) throws Exception {
        // Polls for up to 100 rounds of 50 ms, about five seconds, idling the main looper each
        // time; the final assert fails the test if the check never held.
        for (int i = 0; i < 100 && !check.done(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(check.done());
    }

    private static JSONArray changeSet(String key, Object value) throws JSONException {
        // Builds one change set with an empty names array and a single variant map from key to
        // value, the shape that both the label change and the image change use.
        return new JSONArray().put(new JSONObject().put("names", new JSONArray())
                .put("variants", new JSONArray().put(new JSONObject().put(key, value))));
    }

    @Test
    public void experimentChangeIsAppliedToTheResumedActivity() throws Exception {
        SessionState session = session();
        // The change sets the view's text to Hello.
        JSONObject change = new JSONObject().put("kind", "SingleItemEntry").put("item", changeSet("text", "Hello"));
        JSONObject test = new JSONObject().put("testId", 31).put("experimentId", 1).put("variantId", 301)
                .put("testName", "label").put("variantName", "hello").put("variantIndex", 0).put("phase", 1)
                .put("sampleStart", 0.0).put("sampleEnd", 1.0).put("changes", new JSONArray().put(change));
        ExperimentData data = ExperimentData.fromJson(new JSONObject().put("version", 1).put("tests", new JSONArray().put(test)), null);
        // Metadata is applied before the tracker and activity exist, and settle lets the session
        // finish processing it.
        session.applyServerMetadata(data, "hash", "etag", new NoOpTask());
        settle();

        // The tracker is built only for what its constructor sets up; the instance itself is not
        // kept.
        new ViewTracker3(app.getClassLoader(), new HookSource(app), null, lc, session, new ActivityTracker2(), images(), false);
        settle();
        ScreenActivity activity = Robolectric.buildActivity(ScreenActivity.class).setup().get();
        settle();

        // The text set in onCreate has been replaced by the time the activity is set up.
        assertEquals("Hello", activity.label.getText().toString());
    }

    @Test
    public void appStopsSixHundredMillisecondsAfterItsLastActivity() throws Exception {
        ActivityStateTracker states = new ActivityStateTracker(new HookSource(app), lc, null);
        final List<String> events = new CopyOnWriteArrayList<>();
        final CountDownLatch stopped = new CountDownLatch(1);
        states.addListener(new ActivityCallbacks() {
            @Override
            public void onAppLaunched(Activity activity) {
                events.add("launched");
            }

            @Override
            public void onAppResumed(Activity activity) {
                events.add("resumed");
            }

            @Override
            public void onAppStopped() {
                events.add("stopped");
                stopped.countDown();
            }
        });
        ActivityController<ScreenActivity> screen = Robolectric.buildActivity(ScreenActivity.class).setup();
        // Building the activity reports only the launch; no resume event is recorded.
        assertEquals("[launched]", events.toString());

        long start = System.nanoTime();
        // Pausing and stopping the only activity triggers the stop callback later, so the test
        // waits on a latch for up to five seconds.
        screen.pause().stop();
        assertTrue(stopped.await(5, TimeUnit.SECONDS));
        // The time from pause to the callback must be at least 600 ms.
        assertTrue(System.nanoTime() - start >= TimeUnit.MILLISECONDS.toNanos(600));
        assertEquals("[launched, stopped]", events.toString());
    }

    @Test
    public void editorGetsTheViewHierarchyAndScreenshotsAndSendsCommands() throws Exception {
        final EditorStub editor = new EditorStub().start();
        final BackendStub backend = new BackendStub().start();
        SessionState session = session();
        ReportingChannel channel = new ReportingChannel("appKey", "sdkKey", "1.0", editor.getBaseUrl(),
                new DeviceMetadata(app, false), session, null, lc, false, backend.getBaseUrl() + "/register",
                new RequestExecutor());
        HookSource hooks = new HookSource(app);
        // The channel is attached to an activity state tracker before the view tracker and
        // activity exist, so it sees the first screen.
        channel.attach(new ActivityStateTracker(hooks, lc, null));
        new ViewTracker3(app.getClassLoader(), hooks, channel, lc, session, new ActivityTracker2(), images(), false);

        Robolectric.buildActivity(ScreenActivity.class).setup();
        await(() -> screens(editor) >= 1);
        String screen = editor.getReceived().get(editor.getReceived().size() - 1);
        // The last message received must hold both the screenshot and the hierarchy.
        assertTrue(screen.contains("\"jpeg\""));
        assertTrue(screen.contains("\"hierarchy\":[{"));
        await(() -> !backend.getReceived().isEmpty());
        assertEquals("/register", backend.getReceived().get(0).path);
        // The registration body carries the device id as guid.
        assertEquals(FileUtils.getDeviceId(), new JSONObject(backend.getReceived().get(0).body).getString("guid"));

        // The count is taken before sending, so the wait below looks for a new screen caused by
        // the empty command.
        int before = screens(editor);
        editor.send("{}");
        await(() -> screens(editor) > before);
        channel.shutdown();
        editor.stop();
        backend.stop();
    }

    private static int screens(EditorStub editor) {
        // Counts messages containing the hierarchy key, which is how the test tells screens apart
        // from other editor traffic.
        int count = 0;
        for (String message : editor.getReceived()) {
            if (message.contains("\"hierarchy\"")) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void withTheServerFlagAViewOfAnUnregisteredClassHasNoProperties() {
        // The flag is a static field, so it is reset in finally, which keeps other tests
        // unaffected even when the assertion fails.
        RuntimeFlags.sdkServer = true;
        try {
            // A plain TextView serialized by a fresh ViewRegistry gives an empty result while the
            // flag is on.
            assertEquals(0, new ViewRegistry().serializeView(new TextView(app)).length());
        } finally {
            RuntimeFlags.sdkServer = false;
        }
    }

    @Test
    public void frameDifferGivesOnlyTheChangedRegion() {
        FrameDiffer differ = new FrameDiffer();
        Bitmap frame = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        // The first frame has nothing to compare with, so the whole 8 by 6 area comes back.
        assertEquals(new Rect(0, 0, 8, 6), differ.diff(frame));
        // An unchanged frame gives null.
        assertNull(differ.diff(frame));
        frame.setPixel(3, 2, Color.RED);
        frame.setPixel(5, 4, Color.RED);
        // Pixels changed at (3,2) and (5,4) give left 3 and top 2, with right and bottom one past
        // the last changed pixel: 5+1=6 and 4+1=5.
        assertEquals(new Rect(3, 2, 6, 5), differ.diff(frame));
        // A frame of a different size is reported whole, 4 by 4, rather than compared.
        assertEquals(new Rect(0, 0, 4, 4), differ.diff(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void imagesAreDownloadedAndKeptOnDisk() throws Exception {
        BackendStub backend = new BackendStub().start();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 4 by 4 PNG is served so the loader gets bytes it can decode.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        backend.serveBytes("/banner.png", "image/png", png.toByteArray());
        final String url = backend.getBaseUrl() + "/banner.png";

        ImageLoader2 images = images();
        final List<String> ran = new ArrayList<>();
        // The callback runs once the images named in the change set are ready.
        images.apply(ConfigFlags.fromJsonArray(changeSet("image", url)), new NoOpTask() {
            @Override
            public void run() {
                ran.add("ready");
            }
        });
        await(() -> !ran.isEmpty());

        assertNotNull(images.getDrawable(URI.create(url)));
        // The cache file is named after the URL with each slash turned into an underscore, inside
        // the loader's cache directory.
        assertTrue(new File(ImageLoader.getCacheDirectory(app), url.replace('/', '_')).exists());
        backend.stop();
    }
}
