/*
 * Starts the first preprocessor of the pair on the container with executeWithCallback. The second
 * element and the completion callback are chained through
 * ApptimizeSyncManager.preprocessRestThenRunAnyway, so completion is reached through that helper.
 * A null preprocessor pair runs the completion callback at once.
 */
package com.apptimize;

final class PreprocessThenCompleteTask extends Task {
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
        preprocessors.getFirst().executeWithCallback(container, ApptimizeSyncManager.preprocessRestThenRunAnyway(container, preprocessors.getSecond(), completionCallback));
    }

    PreprocessThenCompleteTask(final CacheWrapper<Cache> preprocessors, final Task completionCallback, final ExperimentContainer container) {
        this.preprocessors = preprocessors;
        this.completionCallback = completionCallback;
        this.container = container;
    }
}
