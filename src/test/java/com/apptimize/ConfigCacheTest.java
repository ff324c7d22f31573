package com.apptimize;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigCacheTest {
    @Test
    public void theServerCanTurnTheLibraryOffForThisDevice() throws Exception {
        LifecycleController lc = new LifecycleController(new AppConfig(),
                new SchedulerFactory(RuntimeEnvironment.getApplication()), new ApptimizeCore(new AppConfig()));
        ConfigCache unstarted = new ConfigCache(RuntimeEnvironment.getApplication(), lc, false, false);
        assertTrue(unstarted.log(ApptimizeOptions.LogLevel.INFO, "tag", "call"));

        // The marker files and preference keys are hidden strings (all ""), so the start-up checks find a
        // "crash at start" and switch the guard on; it is switched off here to see the server turn it on.
        ConfigCache guard = new ConfigCache(RuntimeEnvironment.getApplication(), lc, true, false);
        guard.setEnabled(false);
        assertFalse(guard.log(ApptimizeOptions.LogLevel.INFO, "tag", "call"));
        guard.updateFromJson(new JSONObject().put("", new JSONArray().put(FileUtils.getDeviceId())));
        assertTrue(guard.log(ApptimizeOptions.LogLevel.INFO, "tag", "call"));
    }
}
