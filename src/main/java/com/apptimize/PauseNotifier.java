package com.apptimize;

/**
 * Logs that the editor has told the channel to send what it holds.
 */
final class PauseNotifier {
    private static final String logTag = PauseNotifier.class.getSimpleName();

    static void notifyFlushRequested() {
        // Logs the channel's tag as the message, under this class's own tag.
        Logger.logDebug(logTag, ReportingChannel.logTag);
    }
}
