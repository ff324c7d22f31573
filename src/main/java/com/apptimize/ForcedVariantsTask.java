package com.apptimize;

import java.util.Set;

class ForcedVariantsTask extends Task {
    private static final String message;
    final /* synthetic */ Task val$completionCallback;
    final /* synthetic */ ExperimentContainer val$metaData;
    final /* synthetic */ ExperimentSource val$metaMetaData;
    final /* synthetic */ ExperimentResults val$resultsV3;
    final /* synthetic */ ExperimentConfig val$filterState;
    final /* synthetic */ Set val$variantsForced;
    final /* synthetic */ boolean val$variantsForcedShowHotfixes;
    final /* synthetic */ ApptimizeSyncManager this$0;
    @Override
    public void run() {
        Logger.logDebug(ApptimizeSyncManager.logTag, message);
        ApptimizeSyncManager.applyStateIfNewer(this$0, val$metaData, val$resultsV3, val$metaMetaData, val$variantsForced, val$variantsForcedShowHotfixes, val$filterState);
        val$completionCallback.run();
    }

    ForcedVariantsTask(final ApptimizeSyncManager this$0, final ExperimentContainer val$metaData, final ExperimentResults val$resultsV3, final ExperimentSource val$metaMetaData, final Set val$variantsForced, final boolean val$variantsForcedShowHotfixes, final ExperimentConfig val$filterState, final Task val$completionCallback) {
        this.this$0 = this$0;
        this.val$metaData = val$metaData;
        this.val$resultsV3 = val$resultsV3;
        this.val$metaMetaData = val$metaMetaData;
        this.val$variantsForced = val$variantsForced;
        this.val$variantsForcedShowHotfixes = val$variantsForcedShowHotfixes;
        this.val$filterState = val$filterState;
        this.val$completionCallback = val$completionCallback;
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
