/*
 * Starts the first preprocessor of the pair on the container through execute. Its continuation
 * comes from ApptimizeSyncManager.preprocessThenRun, which is built from the second element of the
 * pair and the completion callback. With no preprocessor pair, the completion callback runs
 * directly.
 */
package com.apptimize;

final class PreprocessAndCompleteTask extends Task {
    final Task completionCallback;
    final ExperimentContainer container;
    final CacheWrapper<Cache> preprocessors;
    @Override
    public void run() {
        if (preprocessors == null) {
            completionCallback.run();
            if (!Flags.alternateFlow) {
                return;
            }
        }
        preprocessors.getFirst().execute(container, ApptimizeSyncManager.preprocessThenRun(container, preprocessors.getSecond(), completionCallback));
    }

    PreprocessAndCompleteTask(final CacheWrapper<Cache> preprocessors, final Task completionCallback, final ExperimentContainer container) {
        this.preprocessors = preprocessors;
        this.completionCallback = completionCallback;
        this.container = container;
    }
}
