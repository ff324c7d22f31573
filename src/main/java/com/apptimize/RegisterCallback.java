/*
 * Handles the reply to a device registration by logging it. A success logs the stage's guid at
 * debug level. An error status, no response or a failure each log the owning channel's endpoint as
 * a warning. The reply body is not used.
 */
package com.apptimize;

import java.net.HttpURLConnection;

/**
 * Logs the outcome of a device registration.
 */
class RegisterCallback implements ResponseHandler2<String> {
    final RegisterDeviceTask task;

    RegisterCallback(RegisterDeviceTask task) {
        this.task = task;
    }

    @Override
    public void onResponse(String body, HttpURLConnection connection) {
        Logger.logDebug(ApiTags.TAG, task.stage.guid);
    }

    @Override
    public void onErrorResponse(HttpURLConnection connection) {
        Logger.logWarning(ApiTags.TAG, task.stage.owner.endpoint);
    }

    @Override
    public void onNoResponse() {
        Logger.logWarning(ApiTags.TAG, task.stage.owner.endpoint);
    }

    @Override
    public void onFailure() {
        Logger.logWarning(ApiTags.TAG, task.stage.owner.endpoint);
    }
}
