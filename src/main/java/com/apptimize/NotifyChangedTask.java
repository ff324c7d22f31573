/*
 * When run, passes the owner tracker's current changes to each tracker that getAllTrackers
 * returns.
 */
package com.apptimize;

class NotifyChangedTask extends Task {
    final ApplyChangesTask owner;

    NotifyChangedTask(ApplyChangesTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        for (ViewTracker2 tracker : owner.tracker.getAllTrackers()) {
            tracker.updateConfig(owner.tracker.changes);
        }
    }
}
