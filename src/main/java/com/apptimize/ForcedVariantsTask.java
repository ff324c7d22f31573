package com.apptimize;

import java.util.Set;

class ForcedVariantsTask extends Task {
    private static final String message;
    final Task completionCallback;
    final ExperimentContainer container;
    final ExperimentSource source;
    final ExperimentResults results;
    final ExperimentConfig config;
    final Set pinnedTestIds;
    final boolean fullRefresh;
    final ApptimizeSyncManager syncManager;
    @Override
    public void run() {
        Logger.logDebug(ApptimizeSyncManager.logTag, message);
        ApptimizeSyncManager.applyStateIfNewer(syncManager, container, results, source, pinnedTestIds, fullRefresh, config);
        completionCallback.run();
    }

    ForcedVariantsTask(final ApptimizeSyncManager syncManager, final ExperimentContainer container, final ExperimentResults results, final ExperimentSource source, final Set pinnedTestIds, final boolean fullRefresh, final ExperimentConfig config, final Task completionCallback) {
        this.syncManager = syncManager;
        this.container = container;
        this.results = results;
        this.source = source;
        this.pinnedTestIds = pinnedTestIds;
        this.fullRefresh = fullRefresh;
        this.config = config;
        this.completionCallback = completionCallback;
    }

    static {
        final char[] charArray = "".toCharArray();
        int i = 0;
        // Each character is XORed with a five-value repeating key.
        while (i < charArray.length) {
            char key;
            switch (i % 5) {
                case 0: {
                    key = 'Y';
                    break;
                }
                case 1: {
                    key = '\u0006';
                    break;
                }
                case 2: {
                    key = '\u007f';
                    break;
                }
                case 3: {
                    key = '\u001e';
                    break;
                }
                default: {
                    key = '3';
                    break;
                }
            }
            charArray[i] = (char)(charArray[i] ^ key);
            ++i;
        }
        message = new String(charArray).intern();
    }
}
