/*
 * Checks the marker-file cycle in AppStorage. A missing file reads as null. writeWithPolicy
 * returns the file's text together with a date and leaves the file empty. The next readWithPolicy
 * returns empty text and removes the file.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventStorageTest {
    @Test
    public void markerFileIsReadDeletedAndSetAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LifecycleController lc = new LifecycleController(new AppConfig(), new SchedulerFactory(app), new ApptimizeCore(new AppConfig()));
        // The path from getFile is the one both policy methods use for the name "marker", as the
        // read of "cached" below shows.
        File marker = AppStorage.getFile(app, "marker");

        assertNull(AppStorage.readWithPolicy(app, lc, "marker"));
        try (FileWriter writer = new FileWriter(marker)) {
            writer.write("cached");
        }
        // Returns the contents written just before, plus a non-null date, and truncates the file
        // to zero length.
        Result read = AppStorage.writeWithPolicy(app, lc, "marker");
        assertEquals("cached", read.getText());
        assertNotNull(read.getDate());
        assertTrue(marker.exists() && marker.length() == 0);

        // The emptied file is consumed on this read, so the file no longer exists afterwards.
        assertEquals("", AppStorage.readWithPolicy(app, lc, "marker").getText());
        assertFalse(marker.exists());
    }
}
