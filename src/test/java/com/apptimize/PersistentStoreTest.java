/*
 * Round-trips a registered value through a PersistentStore backed by one JSON file. Each open
 * builds a new store over that file, registers a JSON array parser with a task that moves events
 * into and out of an EventList, and reads everything back. Saving from one store and then opening
 * a second acts as an app restart.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;

import java.io.File;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PersistentStoreTest {
    private LifecycleController controller;
    private File file;

    /**
     * Holds the array the store reads from and writes into; it starts null, so a null field after
     * open means nothing was stored.
     */
    private static class EventList implements EventListSource {
        JSONArray events;

        @Override
        public JSONArray getEvents() {
            return events;
        }

        @Override
        public void applyEvents(JSONArray events) {
            this.events = events;
        }
    }

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Maps an extra system service name to the activity manager, so a lookup under that name
        // during core start returns one.
        shadowOf(app).setSystemService("", app.getSystemService(Context.ACTIVITY_SERVICE));
        ApptimizeCore core = new ApptimizeCore(new AppConfig());
        core.start(app);
        controller = new LifecycleController(new AppConfig(), new SchedulerFactory(app), core);
        file = new File(app.getFilesDir(), "store.json");
    }

    private PersistentStore open(EventList list) {
        // The time supplier always returns 0L, which keeps the store's clock fixed across both
        // opens.
        PersistentStore store = new PersistentStore(() -> 0L, new Storage(file), controller);
        store.register(PersistentStore.jsonArrayParser, new EventListTask(list));
        // Reading after registration lets a saved array reach the EventList through the registered
        // task.
        store.readAll();
        return store;
    }

    @Test
    public void savedValuesAreReadBackAfterRestart() throws Exception {
        EventList before = new EventList();
        PersistentStore store = open(before);
        // A fresh file has nothing stored, so the list stays null.
        assertNull(before.events);
        before.events = new JSONArray().put("first").put(2);
        store.saveAll();

        EventList after = new EventList();
        open(after);
        assertEquals(before.events.toString(), after.events.toString());
    }

    @Test
    public void removedKeyIsGoneAfterRestart() throws Exception {
        EventList before = new EventList();
        PersistentStore store = open(before);
        before.events = new JSONArray().put("x");
        store.saveAll();
        // The key comes from a new task over the same list, so its tag matches the one registered
        // in open; no saveAll follows, yet the reopened store finds no value.
        store.removeKey(new EventListTask(before).getTag());

        EventList after = new EventList();
        open(after);
        assertNull(after.events);
    }
}
