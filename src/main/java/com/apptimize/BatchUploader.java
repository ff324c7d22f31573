/*
 * Buffers DebugFlags events in memory and writes them to Storage in one transaction. create
 * schedules a PersistIfEnabledTask on the given executor, first after 2000 ms and then 2000 ms
 * after each run finishes. stop cancels that task without interrupting a run already in progress.
 * Every public operation first asks the core to make sure its service is running.
 */
package com.apptimize;

import android.os.StrictMode;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class BatchUploader {

  private final Storage storage;
  private final List<DebugFlags> events = new LinkedList<>();
  private LifecycleController settings;
  private ScheduledFuture<?> persistTask;

  private BatchUploader(Storage storage, LifecycleController settings) {
    this.storage = storage;
      this.settings = settings;
  }

  public static BatchUploader create(Storage storage, LifecycleController settings, ScheduledExecutorService scheduledExecutor) {
    final BatchUploader uploader = new BatchUploader(storage, settings);
    // With a fixed delay, each run starts only after the previous one has finished, so slow
    // persists never overlap.
    uploader.persistTask = scheduledExecutor.scheduleWithFixedDelay(new PersistIfEnabledTask(settings, uploader), 2000L, 2000L, TimeUnit.MILLISECONDS);
    return uploader;
  }

  public synchronized void stop() {
    persistTask.cancel(false);
  }

  public synchronized void enqueue(DebugFlags event) {
      settings.getCore().ensureServiceRunning();
      events.add(event);
  }

  public synchronized int pendingCount() {
      settings.getCore().ensureServiceRunning();
      return events.size();
  }

  public synchronized void flush() {
      settings.getCore().ensureServiceRunning();
    if (!events.isEmpty()) {
      // Disk writes are allowed only for the duration of the transaction
      StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
      try {
        Transaction transaction = storage.open().getTransaction();
        try {
          transaction.insertAll(events);
          transaction.commit();
        } finally {
          transaction.close();
        }
      } finally {
        StrictMode.setThreadPolicy(oldPolicy);
      }
      // The buffer is cleared only after commit and close succeed. If insertAll or commit throws,
      // the events stay queued for the next flush.
      events.clear();
    }
  }

  /**
   * Not synchronized, and neither commits nor clears the buffer. The events stay buffered, so a
   * later flush writes them again unless clear is called.
   */
  public void flushTo(Transaction transaction) {
      settings.getCore().ensureServiceRunning();
    if (!events.isEmpty()) {
      transaction.insertAll(events);
    }
  }

  public void clear() {
      settings.getCore().ensureServiceRunning();
    events.clear();
  }
}
