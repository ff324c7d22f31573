/*
 * Passes transport callbacks on to the ReportingChannel. Each incoming JSON message goes to
 * handleMessage along with the channel's config. On start, a RegisterStage is started with the
 * device id, and the remote handler shows its root when there is one.
 */
package com.apptimize;

import org.json.JSONObject;

/**
 * Hands the editor's messages from the transport to the ReportingChannel.
 */
class TransportListener implements JsonHandler {
    final ReportingChannel channel;

    TransportListener(ReportingChannel channel) {
        this.channel = channel;
    }

    @Override
    public void handle(JSONObject json) {
        channel.handleMessage(json, channel.config);
    }

    @Override
    public void onStart() {
        new RegisterStage(channel, channel.apiClient, FileUtils.getDeviceId()).start();
        // remoteHandler may be null, and in that case start only registers.
        if (channel.remoteHandler != null) {
            channel.remoteHandler.showRoot();
        }
    }

    @Override
    public void onStop() {
    }
}
