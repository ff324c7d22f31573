package com.apptimize;

/** The SDK configuration that the current experiments deliver. */
public class UserConfigProvider {
    private RemoteConfig config = RemoteConfig.DEFAULT;

    /**
     * Synchronized, so a reader sees the config most recently passed to update.
     */
    public synchronized RemoteConfig getConfig() {
        return config;
    }

    public synchronized void update(RemoteConfig newConfig) {
        this.config = newConfig;
    }
}
