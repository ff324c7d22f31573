package com.apptimize;

import android.os.StrictMode;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class BatchUploader {

  private final Storage storage;
  private final List<DebugFlags> debugFlags = new LinkedList<>();
  private LifecycleController settings;
  private ScheduledFuture<?> flushTask;

  private BatchUploader(Storage storage, LifecycleController settings) {
    this.storage = storage;
      this.settings = settings;
  }

  public static BatchUploader create(Storage storage, LifecycleController settings, ScheduledExecutorService scheduledExecutor) {
    final BatchUploader uploader = new BatchUploader(storage, settings);
    uploader.flushTask = scheduledExecutor.scheduleWithFixedDelay(new PersistIfEnabledTask(settings, uploader), 2000L, 2000L, TimeUnit.MILLISECONDS);
    return uploader;
  }

  public synchronized void stop() {
    flushTask.cancel(false);
  }

  public synchronized void enqueue(DebugFlags event) {
      settings.getStore().ensureServiceRunning();
      debugFlags.add(event);
  }

  public synchronized int pendingCount() {
      settings.getStore().ensureServiceRunning();
      return debugFlags.size();
  }

  public synchronized void flush() {
      settings.getStore().ensureServiceRunning();
    if (!debugFlags.isEmpty()) {
      // Disk writes are allowed only for the duration of the transaction
      StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
      try {
        Transaction transaction = storage.open().getTransaction();
        try {
          transaction.insertAll(debugFlags);
          transaction.commit();
        } finally {
          transaction.close();
        }
      } finally {
        StrictMode.setThreadPolicy(oldPolicy);
      }
      debugFlags.clear();
    }
  }

  public void flushTo(Transaction transaction) {
      settings.getStore().ensureServiceRunning();
    if (!debugFlags.isEmpty()) {
      transaction.insertAll(debugFlags);
    }
  }

  public void clear() {
      settings.getStore().ensureServiceRunning();
    debugFlags.clear();
  }
}
