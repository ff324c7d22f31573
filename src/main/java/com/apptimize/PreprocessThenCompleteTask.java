package com.apptimize;

final class PreprocessThenCompleteTask extends Task {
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
        ((Cache)val$preprocessors.getFirst()).executeWithCallback(val$metaData, ApptimizeSyncManager.preprocessRestThenRunAnyway(val$metaData, val$preprocessors.getSecond(), val$completionCallback));
    }

    PreprocessThenCompleteTask(final CacheWrapper val$preprocessors, final Task val$completionCallback, final ExperimentContainer val$metaData) {
        this.val$preprocessors = val$preprocessors;
        this.val$completionCallback = val$completionCallback;
        this.val$metaData = val$metaData;
    }
}
