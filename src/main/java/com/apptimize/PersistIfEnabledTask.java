/*
 * Flushes the batch uploader only when the lifecycle controller's core reports enabled; when the
 * core is disabled, run does nothing.
 */
package com.apptimize;

final class PersistIfEnabledTask extends Task {
  final BatchUploader batchUploader;
  final LifecycleController lifecycleController;

  /**
   * The constructor takes the controller first and the uploader second.
   */
  PersistIfEnabledTask(LifecycleController lifecycleController, BatchUploader batchUploader) {
    this.lifecycleController = lifecycleController;
    this.batchUploader = batchUploader;
  }

  @Override
  public void run() {
    if (lifecycleController.getCore().isEnabled()) {
      batchUploader.flush();
    }
  }
}
