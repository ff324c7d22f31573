package com.apptimize;

/** A preprocessor that needs nothing fetched: the user configuration is at hand, so the callback runs at once. */
class UserConfigAttributeSource implements Cache {
    UserConfigAttributeSource(UserConfigProvider provider) {
    }

    @Override
    public void execute(ExperimentContainer container, Task callback) {
        // The callback runs synchronously on the caller's thread, before execute returns.
        callback.run();
    }

    @Override
    public void executeWithCallback(ExperimentContainer container, Task callback) {
        callback.run();
    }
}
