/*
 * Serializes event storage work on one single-thread executor, where the public EventUploader
 * methods only queue tasks that are given this manager. The constructor queues the initialization
 * task first, so it runs before any later task. Inserts, deletes after an upload and the full
 * cleanup all hold the batchUploader monitor, so they never interleave on the database. lock
 * guards the loaded, initialized and whitelist fields, which the tasks and the callers can reach
 * from different threads.
 */
package com.apptimize;

import android.os.StrictMode;

import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

/**
 * Stores the events of an EventManager and removes them once they are uploaded.
 * All store work runs in order on one background thread.
 */
class StoreManager implements EventUploader {
    private static final String TAG = StoreManager.class.getSimpleName();
    static final String USER_ID_KEY = "event_user_id";

    final EventManager eventManager;
    private final Object lock = new Object();
    /**
     * Holds the latch of the latest flush; a newer flush replaces it.
     */
    private final AtomicReference<CountDownLatch> pendingLatch = new AtomicReference<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Volatile so that a change made by stop or resume on one thread is seen by isDisabled on
     * another.
     */
    private volatile boolean disabled;
    private boolean loaded;
    private boolean initialized;
    private Set<Target> whitelist;

    StoreManager(EventManager eventManager) {
        this.eventManager = eventManager;
        executor.execute(new MarkInitializedTask(this));
    }

    @Override
    public void submit(String userId) {
        executor.execute(new StoreUserIdTask(this, userId));
    }

    @Override
    public void stop() {
        disabled = true;
    }

    @Override
    public void resume() {
        disabled = false;
    }

    @Override
    public void flush() {
        CountDownLatch latch = new CountDownLatch(1);
        pendingLatch.set(latch);
        // The countdown task is queued behind all earlier work, so its latch opens only after that
        // work has run; LatchTimeoutTask then runs on the calling thread.
        executor.execute(new LatchCountdownTask(this, latch));
        new LatchTimeoutTask(this, latch).run();
    }

    @Override
    public void reset() {
        executor.execute(new PhaseCleanupTask(this));
    }

    @Override
    public void applyFilters(Set<Target> targets) {
        executor.execute(new ApplyWhitelistTask(this, targets));
    }

    @Override
    public void upload(List<JSONObject> events, HttpURLConnection connection) {
        executor.execute(new PostEntriesTask(this, events, connection));
    }

    @Override
    public void enqueue(BaseBuilder<?, ?> builder, EntryStore store) {
        executor.execute(new StoreEntryTask(this, builder, store));
    }

    @Override
    public boolean isDisabled() {
        return disabled;
    }

    Object getLock() {
        return lock;
    }

    AtomicReference<CountDownLatch> getPendingLatch() {
        return pendingLatch;
    }

    void ensureInitialized() {
        synchronized (lock) {
            if (!initialized) {
                // Called while holding lock; ensureLoaded takes the same lock again, which Java
                // monitors allow.
                ensureLoaded(this);
                initialized = true;
            }
        }
    }

    void handlePostedEntries(List<JSONObject> entries, HttpURLConnection connection) {
        int code;
        try {
            code = connection.getResponseCode();
        } catch (java.io.IOException e) {
            Logger.logWarningThrowable(TAG, String.valueOf(connection.getURL()), e);
            return;
        }
        // Only a 2xx response deletes the uploaded rows: 204 removes them, while 304 or a failed
        // read of the code keeps them for a later upload.
        if (code < 200 || code >= 300) {
            Logger.logWarning(TAG, code + " " + connection.getURL());
            return;
        }
        // Lifts StrictMode's disk-write check for this thread during the delete and restores the
        // previous policy in finally, even if the delete throws.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            synchronized (eventManager.batchUploader) {
                Transaction transaction = eventManager.database.open().getTransaction();
                try {
                    transaction.delete(entries);
                    transaction.commit();
                } finally {
                    transaction.close();
                }
            }
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }

    void cleanupStale() {
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            synchronized (eventManager.batchUploader) {
                // Empties the in-memory queue as well as the database under the same monitor, so
                // no queued entry survives the cleanup.
                eventManager.batchUploader.clear();
                Transaction transaction = eventManager.database.open().getTransaction();
                try {
                    transaction.deleteAll();
                    transaction.commit();
                } finally {
                    transaction.close();
                }
            }
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }

    static void ensureLoaded(StoreManager manager) {
        synchronized (manager.lock) {
            if (manager.loaded) {
                return;
            }
            StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskReads();
            try {
                // Opens and closes an empty read transaction once; the loaded flag stops later
                // calls from repeating it.
                manager.eventManager.database.open().beginRead().close();
            } finally {
                StrictMode.setThreadPolicy(oldPolicy);
            }
            manager.loaded = true;
        }
    }

    static void setInitialized(StoreManager manager, boolean initialized) {
        synchronized (manager.lock) {
            manager.initialized = initialized;
        }
    }

    static void applyWhitelist(StoreManager manager, Set<Target> whitelist) {
        synchronized (manager.lock) {
            // A null whitelist lets every target through; otherwise a copy is kept, so later
            // changes to the caller's set have no effect.
            manager.whitelist = whitelist == null ? null : Collections.unmodifiableSet(new HashSet<>(whitelist));
        }
    }

    static void storeUserId(StoreManager manager, String userId) {
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            Transaction transaction = manager.eventManager.database.open().getTransaction();
            try {
                // A null id deletes the stored key instead of writing null.
                if (userId == null) {
                    transaction.remove(USER_ID_KEY);
                } else {
                    transaction.put(USER_ID_KEY, userId);
                }
                transaction.commit();
            } finally {
                transaction.close();
            }
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }

    static void addEntry(StoreManager manager, BaseBuilder<?, ?> builder, EntryStore store) {
        Target target = builder.getTarget();
        synchronized (manager.lock) {
            // Entries without a target are always kept; while a whitelist is set, a target outside
            // it is dropped before build() runs.
            if (target != null && manager.whitelist != null && !manager.whitelist.contains(target)) {
                return;
            }
        }
        DebugFlags entry = (DebugFlags) builder.build();
        BatchUploader batchUploader = manager.eventManager.batchUploader;
        // QUEUED entries wait in the batch uploader's memory; every other store mode is written to
        // the database at once.
        if (store == EntryStore.QUEUED) {
            batchUploader.enqueue(entry);
            return;
        }
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            synchronized (batchUploader) {
                Transaction transaction = manager.eventManager.database.open().getTransaction();
                try {
                    transaction.insertAll(Collections.singletonList(entry));
                    transaction.commit();
                } finally {
                    transaction.close();
                }
            }
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }
}
