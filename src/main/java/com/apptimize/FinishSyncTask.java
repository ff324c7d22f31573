/*
 * Logs a local debug message, lets the session state run deferred work if it is ready, and then
 * finishes the syncer. The deferred step always comes before finish.
 */
package com.apptimize;

class FinishSyncTask extends Task {
    final ServerSyncer serverSyncer;

    FinishSyncTask(ServerSyncer serverSyncer) {
        this.serverSyncer = serverSyncer;
    }

    @Override
    public void run() {
        Logger.logLocalDebug(ServerSyncer.TAG, logMessage);
        this.serverSyncer.sessionState.runDeferredIfReady();
        this.serverSyncer.finish();
    }

    private static final String logMessage;

    // The string is stored XOR-encoded with a five-character key
    static {
        char[] chars = "".toCharArray();
        char[] key = {73, 50, 84, 67, 115};
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ key[i % key.length]);
        }
        // intern returns the canonical pooled instance of the decoded string.
        logMessage = new String(chars).intern();
    }
}
