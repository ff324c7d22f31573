package com.apptimize;

/**
 * Registers this device (its guid) with the backend's endpoint of the editor link that owns it.
 */
class RegisterStage {
    final ReportingChannel owner;
    final RequestExecutor apiClient;
    final String guid;

    RegisterStage(ReportingChannel owner, RequestExecutor apiClient, String guid) {
        this.owner = owner;
        this.apiClient = apiClient;
        this.guid = guid;
    }

    void start() {
        // Runs on the background pool, so start returns before the request completes.
        ThreadPools.background.submit(new RegisterDeviceTask(this));
    }
}
