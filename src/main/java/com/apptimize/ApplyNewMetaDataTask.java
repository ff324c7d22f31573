/*
 * Applies a newly received experiment source and data to the sync manager unless a newer state
 * from this same app is already current, then runs an optional completion callback. The
 * constructor only stores its arguments. All the work happens in run: it reads the current state,
 * may replace it and reprocess the incoming data, and then signals completion.
 */
package com.apptimize;

import java.util.Set;

class ApplyNewMetaDataTask extends Task {

    final ApptimizeSyncManager syncManager;
    final int sequenceNumber;
    final ExperimentSource newSource;
    final ExperimentData newData;
    final ExperimentResults previousResults;
    final Set pinnedTestIds;
    final boolean fullRefresh;
    final ExperimentConfig config;
    final Task completionCallback;

    ApplyNewMetaDataTask(ApptimizeSyncManager syncManager, int sequenceNumber, ExperimentSource newSource, ExperimentData newData, ExperimentResults previousResults, Set pinnedTestIds, boolean fullRefresh, ExperimentConfig config, Task completionCallback) {
        this.syncManager = syncManager;
        this.sequenceNumber = sequenceNumber;
        this.newSource = newSource;
        this.newData = newData;
        this.previousResults = previousResults;
        this.pinnedTestIds = pinnedTestIds;
        this.fullRefresh = fullRefresh;
        this.config = config;
        this.completionCallback = completionCallback;
    }

    @Override
    public void run() {
        ExperimentSource currentSource = syncManager.getCurrentState();
        // If the current state came from this application and has a higher sequence number,
        // the new state is ignored.
        if (currentSource == null ||
                !(currentSource.getContainer().getVersion() > sequenceNumber &&
                        currentSource.getAppId() != null &&
                        AppIdentity.getId().equals(currentSource.getAppId()))) {
            // Example: a current version of 7 with sequenceNumber 5 and the same app id is
            // skipped. Versions 5 and 5, a null app id, or another app's id are applied. The state
            // is replaced before processIncomingState runs, so that call sees the new source.
            syncManager.currentState.apply(newSource);
            ApptimizeSyncManager.processIncomingState(syncManager, newData, previousResults, newSource, pinnedTestIds, fullRefresh, config.withVersion(sequenceNumber));
        }
        // Runs whether or not the new state was applied, and a null callback is allowed.
        if(completionCallback != null) {
            completionCallback.run();
        }
    }
}
