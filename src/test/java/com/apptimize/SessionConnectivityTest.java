/*
 * Checks when the SessionConnectivity check is switched off. A flag persisted in KeyValueStore is
 * read when a new instance is built; the second test stores a user id first and checks that this
 * leaves the check on.
 */
package com.apptimize;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SessionConnectivityTest {
    @Test
    public void persistedDisabledFlagSwitchesTheCheckOff() {
        Application app = RuntimeEnvironment.getApplication();
        ApptimizeCore core = new ApptimizeCore(new AppConfig());
        LifecycleController lc = new LifecycleController(new AppConfig(), new SchedulerFactory(app), core);

        // With nothing persisted, checkConnectivity returns false.
        assertFalse(new SessionConnectivity(app, null, lc).checkConnectivity());

        // The flag is read at construction, so only an instance built after this write sees it;
        // that instance reports disabled and checkConnectivity returns true.
        KeyValueStore.getInstance().putBoolean(app, "", true);
        SessionConnectivity connectivity = new SessionConnectivity(app, null, lc);
        assertTrue(connectivity.isDisabled());
        assertTrue(connectivity.checkConnectivity());
    }

    @Test
    public void aStoredUserIdLeavesTheNextStartRunning() {
        Application app = RuntimeEnvironment.getApplication();
        // Saving a user id before building the instance leaves it not disabled.
        AppUtils.saveUserId(app, "user-42");
        ApptimizeCore core = new ApptimizeCore(new AppConfig());
        LifecycleController lc = new LifecycleController(new AppConfig(), new SchedulerFactory(app), core);

        assertFalse(new SessionConnectivity(app, null, lc).isDisabled());
    }
}
