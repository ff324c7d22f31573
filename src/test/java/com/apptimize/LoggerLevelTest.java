/*
 * Checks that the log level taken from ApptimizeOptions filters release logging: a level is set
 * through Logger, one message is sent at each level, and Robolectric's ShadowLog records what
 * reached android.util.Log. The @After step puts the shared static level back to VERBOSE so later
 * tests see every message.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoggerLevelTest {
    @After
    public void resetLevel() {
        Logger.setLogLevel(ApptimizeOptions.LogLevel.VERBOSE);
    }

    @Test
    public void releaseMessagesBelowTheOptionsLevelAreDropped() {
        ApptimizeOptions options = new ApptimizeOptions();
        options.setLogLevel(ApptimizeOptions.LogLevel.WARNING);
        Logger.setLogLevel(options.getLogLevel());
        // Clearing after the level is set keeps earlier output out of the count below.
        ShadowLog.clear();

        Logger.logReleaseVerbose("t", "v");
        Logger.logReleaseDebug("t", "d");
        Logger.logReleaseInfo("t", "i");
        Logger.logReleaseWarning("t", "w");
        Logger.logReleaseErrorThrowable("t", "e", new Exception());
        Logger.logError("t", "debug builds only");

        // With WARNING set, only the warning and error release calls leave entries, in call order,
        // and logError adds none here, so the count is two.
        assertEquals(2, ShadowLog.getLogs().size());
        assertEquals(Log.WARN, ShadowLog.getLogs().get(0).type);
        assertEquals(Log.ERROR, ShadowLog.getLogs().get(1).type);
    }
}
