/*
 * Starts the backend and editor servers once in a static block, seeds the backend's /metadata with
 * one test, "checkout", then drives the public Apptimize API from a single Robolectric test. The
 * order is fixed: register with ServiceHost, set up and start the library, let the main looper
 * settle, read test info, run the test, read values, track events, set user data, show an activity
 * for the editor, then flush and poll for the upload. Results are printed rather than asserted, so
 * the run passes unless something throws.
 */
package com.example.shop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.apptimize.Apptimize;
import com.apptimize.ApptimizeTest;
import com.apptimize.ApptimizeVar;
import com.apptimize.ServiceHost;
import com.apptimize.stub.BackendStub;
import com.apptimize.stub.EditorStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Runs the example app under Robolectric against the loopback stand-ins of stubs/, uses each job
 * once and prints what came back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApp.class)
public class ExampleRun {
    static final BackendStub backend = new BackendStub();
    static final EditorStub editor = new EditorStub();

    static {
        // Both servers must be running before getBaseUrl is used in the metadata below; a static
        // initializer cannot throw checked exceptions, so a start failure is rethrown unchecked
        // and the class fails to load.
        try {
            backend.start();
            editor.start();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // The one variant has sampleStart 0 and sampleEnd 1, so ABVariant.containsBucket holds for
        // every bucket in [0, 1); uploadUrls points event uploads back at this backend's /events
        // path, and the change keys follow the type::name shape that getValue and getString below
        // read by name.
        backend.serveJson("/metadata", "{\"version\":1,\"uploadUrls\":[\"" + backend.getBaseUrl() + "/events\"],\"tests\":["
                + "{\"testId\":1,\"experimentId\":1,\"variantId\":11,\"testName\":\"checkout\",\"variantName\":\"fast\","
                + "\"variantIndex\":1,\"phase\":1,\"sampleStart\":0,\"sampleEnd\":1,\"changes\":["
                + "{\"kind\":\"TestMethodVariant\",\"key\":\"::checkout\",\"type\":\"\",\"methodName\":\"fastPath\"},"
                + "{\"kind\":\"Variant\",\"key\":\"string::color\",\"type\":\"string\",\"value\":\"green\"},"
                + "{\"kind\":\"Variant\",\"key\":\"boolean::newMenu\",\"type\":\"boolean\",\"value\":true}]}]}");
    }

    /**
     * The TestMethodVariant change in the metadata names fastPath, so which line gets printed
     * shows whether the variant or the baseline ran.
     */
    public static class Checkout extends ApptimizeTest {
        @Override
        public void baseline() {
            System.out.println("code block: baseline");
        }

        public void fastPath() {
            System.out.println("code block: fastPath");
        }
    }

    /**
     * Twenty rounds of 100 ms give about two seconds of wall time, idling the main looper after
     * each sleep so that work posted to the main handler from background threads actually runs.
     */
    private static void settle() throws Exception {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * A plain substring match on the quoted name, for example "\"purchase\"", over every recorded
     * request to /events.
     */
    private static boolean uploaded(String event) {
        for (BackendStub.Received request : backend.getReceived()) {
            if (request.path.equals("/events") && request.body.contains("\"" + event + "\"")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void run() throws Exception {
        ExampleApp app = (ExampleApp) RuntimeEnvironment.getApplication();
        ServiceHost.register(app);
        app.startLibrary(backend.getBaseUrl() + "/metadata", editor.getBaseUrl());
        settle();
        // Read only after settle, so the metadata fetch has had about two seconds to arrive.
        System.out.println("test info: checkout -> variant " + Apptimize.getTestInfo().get("checkout").getEnrolledVariantName());
        // Set before runTest so that this run of the test is reported to the listener.
        Apptimize.setOnTestRunListener((info, firstRun) ->
                System.out.println("test-run listener: " + info.getEnrolledVariantName() + ", first run " + firstRun));
        Apptimize.runTest("checkout", new Checkout());
        System.out.println("variable color: " + Apptimize.getValue(new ApptimizeVar<String>("color", "string", null, "red")));
        System.out.println("string: " + Apptimize.getString("color", "red"));
        System.out.println("feature flag newMenu: " + Apptimize.isFeatureFlagOn("newMenu"));
        System.out.println("winner info: " + Apptimize.getInstantUpdateOrWinnerInfo());
        Apptimize.trackEvent("purchase");
        Apptimize.trackValueEvent("revenue", 9.5);
        System.out.println("event summaries: " + Apptimize.getEventSummaries());
        Apptimize.setUserId("user-42");
        System.out.println("user id: " + Apptimize.getUserId() + ", app key: " + Apptimize.getActiveAppKey());
        Apptimize.setUserAttribute("age", 31);
        System.out.println("attribute age: " + Apptimize.getUserAttribute("age"));
        // Creating an activity with content gives the library a screen to capture for the
        // connected editor; the following settle lets those frames be sent.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(new TextView(activity));
        settle();
        System.out.println("editor connected: " + editor.isConnected() + ", frames received: " + editor.getReceived().size());
        Apptimize.flush();
        // At most five more rounds of settle, about ten seconds, stopping as soon as the purchase
        // event appears.
        for (int i = 0; i < 5 && !uploaded("purchase"); i++) {
            settle(); // the upload follows the events by five seconds
        }
        System.out.println("backend received the purchase event: " + uploaded("purchase"));
        System.out.println("backend received: " + backend.getReceived().size() + " requests");
        System.out.println("example done");
    }
}
