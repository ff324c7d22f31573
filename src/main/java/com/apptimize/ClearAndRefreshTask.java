/*
 * Under this task's own lock, clears the stage owner's cache and then calls refresh, so the
 * refresh starts with no cached value.
 */
package com.apptimize;

class ClearAndRefreshTask extends Task {
    final ResetStage stage;

    ClearAndRefreshTask(ResetStage stage) {
        this.stage = stage;
    }

    @Override
    public void run() {
        synchronized (this) {
            this.stage.owner.cache = null;
            this.stage.owner.refresh();
        }
    }
}
