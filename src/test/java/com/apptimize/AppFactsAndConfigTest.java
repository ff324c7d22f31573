/*
 * Robolectric tests of the app facts reported by AppUtils and of the property checks in
 * ApptimizeSession, run on the wrapped app from CoreIpcTest.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppFactsAndConfigTest {
    @Test
    public void appAndDeviceFacts() {
        Application app = CoreIpcTest.app();
        // On a fresh Robolectric app, with null as the second argument, the install counts as new
        // and the version counts as changed.
        assertTrue(AppUtils.isNewInstall(app, null));
        assertTrue(AppUtils.hasVersionChanged(app, null));
        assertTrue(AppUtils.isMainProcess(app));
        // A declared service reports the app's own package as its process name, while an
        // undeclared class name gives an empty string.
        assertEquals(app.getPackageName(), AppUtils.getServiceProcessName(app, ApptimizeService.class.getName()));
        assertEquals("", AppUtils.getServiceProcessName(app, "NotDeclared"));
    }

    @Test(expected = InvalidConfigException.class)
    public void unknownPropertyIsRejected() {
        Properties properties = new Properties();
        properties.setProperty("unknown", "1");
        ApptimizeSession.validateProperties(properties);
    }

    @Test
    public void intervalIsRaisedToTheMinimum() {
        Properties properties = new Properties();
        // With no property set, the interval is null; a value of 100 under the key used here comes
        // back raised to the 3000 ms minimum.
        assertNull(ApptimizeSession.getSecondaryIntervalMillis(properties));
        properties.setProperty("", "100");
        assertEquals(Long.valueOf(3000L), ApptimizeSession.getSecondaryIntervalMillis(properties));
    }
}
