/*
 * Runs the library end to end against local backend and editor stubs: setup with options pointing
 * at the stubs, a bootstrap start, a wait until the served metadata is loaded, and then one call
 * per public job through the Apptimize facade. The main looper is idled inside a polling loop
 * because results arrive through background work and callbacks posted to it. Both stubs are
 * stopped at the end.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import com.apptimize.stub.BackendStub;
import com.apptimize.stub.EditorStub;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The library started as an app starts it, and each job used once through the facade. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTest.App.class)
public class StartTest {
    public static class App extends Application {
        @Override
        public Object getSystemService(String name) {
            // An empty service name is answered with the activity manager; any other name is
            // passed through unchanged.
            return super.getSystemService(name.isEmpty() ? ACTIVITY_SERVICE : name);
        }
    }

    /**
     * Records which branch runTest picks: baseline is the default, and fastPath is the method
     * named by the served method variant.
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

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    private static void settle(BooleanSupplier done) throws Exception {
        // The condition is checked before each sleep, so one that already holds returns at once;
        // after 100 rounds of 100 ms the loop just ends and the caller's assertions report the
        // failure.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void startedLibraryServesEveryJob() throws Exception {
        BackendStub backend = new BackendStub().start();
        EditorStub editor = new EditorStub().start();
        // One test, checkout, enrolled in variant fast with two changes: a method variant that
        // picks fastPath and a string variable color set to green.
        backend.serveJson("/metadata", "{\"version\":1,\"tests\":[{\"testId\":1,\"experimentId\":1,\"variantId\":11,"
                + "\"testName\":\"checkout\",\"variantName\":\"fast\",\"variantIndex\":1,\"phase\":1,\"sampleStart\":0,"
                + "\"sampleEnd\":1,\"changes\":["
                + "{\"kind\":\"TestMethodVariant\",\"key\":\"::checkout\",\"type\":\"\",\"methodName\":\"fastPath\"},"
                + "{\"kind\":\"Variant\",\"key\":\"string::color\",\"type\":\"string\",\"value\":\"green\"}]}]}");
        App app = (App) RuntimeEnvironment.getApplication();
        ServiceHost.register(app);
        ApptimizeOptions options = new ApptimizeOptions();
        options.setServerUrl(backend.getBaseUrl() + "/metadata");
        options.setEditorUrl(editor.getBaseUrl());
        Apptimize.setup(app, "app-key", options, new Properties());
        ApptimizeBootstrap.start();
        ApptimizeSession session = Apptimize.session;
        assertNotNull(session);
        // A second start keeps the same session object.
        ApptimizeBootstrap.start();
        assertSame(session, Apptimize.session);
        // The test info map stays empty until the metadata fetch has finished.
        settle(() -> !Apptimize.getTestInfo().isEmpty());

        assertEquals("fast", Apptimize.getTestInfo().get("checkout").getEnrolledVariantName());
        Checkout test = new Checkout();
        Apptimize.runTest("checkout", test);
        assertEquals("[fastPath]", test.ran.toString());
        assertEquals("green", Apptimize.getValue(new ApptimizeVar<String>("color", "string", null, "red")));
        // No change is served for size, so the default comes back.
        assertEquals("red", Apptimize.getString("size", "red"));

        Apptimize.trackEvent("purchase");
        Apptimize.setUserId("user-42");
        assertEquals("user-42", Apptimize.getUserId());
        Apptimize.setUserAttribute("age", 31);
        assertEquals(31, Apptimize.getUserAttribute("age"));
        assertEquals("app-key", Apptimize.getActiveAppKey());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Setting content on the resumed activity gives the editor connection a view hierarchy to
        // send.
        activity.setContentView(new TextView(activity));
        settle(() -> editor.getReceived().size() > 0);
        assertTrue(editor.isConnected());
        assertTrue(editor.getReceived().size() > 0);
        // After flush the backend stub should receive at least one request, as the wait below
        // checks.
        Apptimize.flush();
        settle(() -> backend.getReceived().size() > 0);
        assertTrue(backend.getReceived().size() > 0);
        backend.stop();
        editor.stop();
    }
}
