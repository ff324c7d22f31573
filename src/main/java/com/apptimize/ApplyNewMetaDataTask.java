package com.apptimize;

import java.util.Set;

class ApplyNewMetaDataTask extends Task {

    final ApptimizeSyncManager syncManager;
    final int sequenceNumber;
    final ExperimentSource newMetaMetaData;
    final ExperimentData newMetaData;
    final ExperimentResults previousResults;
    final Set variantsForced;
    final boolean variantsForcedShowHotfixes;
    final ExperimentConfig filterState;
    final Task completionCallback;

    ApplyNewMetaDataTask(ApptimizeSyncManager syncManager, int sequenceNumber, ExperimentSource newMetaMetaData, ExperimentData newMetaData, ExperimentResults previousResults, Set variantsForced, boolean variantsForcedShowHotfixes, ExperimentConfig filterState, Task completionCallback) {
        this.syncManager = syncManager;
        this.sequenceNumber = sequenceNumber;
        this.newMetaMetaData = newMetaMetaData;
        this.newMetaData = newMetaData;
        this.previousResults = previousResults;
        this.variantsForced = variantsForced;
        this.variantsForcedShowHotfixes = variantsForcedShowHotfixes;
        this.filterState = filterState;
        this.completionCallback = completionCallback;
    }

    @Override
    public void run() {
        ExperimentSource stateToSave = syncManager.getCurrentState();
        // If the current state came from this application and has a higher sequence number,
        // the new state is ignored.
        if (stateToSave == null ||
                !(stateToSave.getContainer().getVersion() > sequenceNumber &&
                        stateToSave.getAppId() != null &&
                        AppIdentity.getId().equals(stateToSave.getAppId()))) {
            syncManager.currentState.apply(newMetaMetaData);
            ApptimizeSyncManager.processIncomingState(syncManager, newMetaData, previousResults, newMetaMetaData, variantsForced, variantsForcedShowHotfixes, filterState.withVersion(sequenceNumber));
        }
        if(completionCallback != null) {
            completionCallback.run();
        }
    }
}
