/*
 * Checks that a ConfigCache built with its third flag set refuses to log until a JSON update lists
 * this device's id. A cache built with that flag clear logs at once.
 */
package com.apptimize;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = ConfigCacheTest.App.class)
public class ConfigCacheTest {
    // The service name is a hidden string (""); without the process name the marker file is the files dir itself.
    public static class App extends Application {
        @Override
        public Object getSystemService(String name) {
            return super.getSystemService(name.isEmpty() ? ACTIVITY_SERVICE : name);
        }
    }

    @Test
    public void theServerCanTurnTheLibraryOffForThisDevice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LifecycleController lc = new LifecycleController(new AppConfig(), new SchedulerFactory(app),
                new ApptimizeCore(new AppConfig()));
        // With the third constructor flag false, log returns true immediately.
        assertTrue(new ConfigCache(app, lc, false, false).log(ApptimizeOptions.LogLevel.INFO, "tag", "call"));

        ConfigCache guard = new ConfigCache(app, lc, true, false);
        // With the flag true, the same call is refused before any update arrives.
        assertFalse(guard.log(ApptimizeOptions.LogLevel.INFO, "tag", "call"));
        // The list's key is a hidden string ("").
        guard.updateFromJson(new JSONObject().put("", new JSONArray().put(FileUtils.getDeviceId())));
        // After the update whose array holds FileUtils.getDeviceId(), the same call is allowed.
        assertTrue(guard.log(ApptimizeOptions.LogLevel.INFO, "tag", "call"));
    }
}
