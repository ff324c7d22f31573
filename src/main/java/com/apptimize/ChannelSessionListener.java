package com.apptimize;

/**
 * Sends the editor the variables' values whenever the session has processed new experiment state.
 */
class ChannelSessionListener implements SourceListener {
    final ReportingChannel channel;

    ChannelSessionListener(ReportingChannel channel) {
        this.channel = channel;
    }

    @Override
    public void onScheduled() {
        // Runs on every notice from the session, not only when a value changed.
        channel.sendVariableValues();
    }
}
