package com.apptimize;

final class PreprocessAndCompleteTask extends Task {
    final /* synthetic */ Task val$completionCallback;
    final /* synthetic */ ExperimentContainer val$metaData;
    final /* synthetic */ CacheWrapper val$preprocessors;
    @Override
    public void run() {
        if (val$preprocessors == null) {
            val$completionCallback.run();
            if (!Flags.alternateFlow) {
                return;
            }
        }
        ((Cache)val$preprocessors.getFirst()).execute(val$metaData, ApptimizeSyncManager.preprocessThenRun(val$metaData, val$preprocessors.getSecond(), val$completionCallback));
    }

    PreprocessAndCompleteTask(final CacheWrapper val$preprocessors, final Task val$completionCallback, final ExperimentContainer val$metaData) {
        this.val$preprocessors = val$preprocessors;
        this.val$completionCallback = val$completionCallback;
        this.val$metaData = val$metaData;
    }
}
