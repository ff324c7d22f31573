/*
 * Tries a server sync when the core is enabled and falls back when no attempt succeeds. In the
 * enabled case it always finishes the syncer afterwards.
 */
package com.apptimize;

class EnsureSyncTask extends Task {
    final ServerSyncer serverSyncer;
    final LifecycleController lifecycleController;

    EnsureSyncTask(ServerSyncer serverSyncer, LifecycleController lifecycleController) {
        this.serverSyncer = serverSyncer;
        this.lifecycleController = lifecycleController;
    }

    @Override
    public void run() {
        // With the flag set, only one attempt is made; otherwise up to two are made, stopping at
        // the first success.
        boolean singleAttempt = ControlFlags.enabled;
        // A disabled core returns before any attempt, fallback or finish.
        if (!lifecycleController.getCore().isEnabled()) return;

        boolean success =  false;

        // Example without the flag: if the first trySync is false and the second true, the result
        // is success. If both are false, the fallback runs.
        for(int i = 0; i < 2; i++) {
            if(serverSyncer.trySync()) {
                success = true;
                if (!singleAttempt) {
                    break;
                }
            }
            if (singleAttempt) {
                break;
            }
        }

        if(!success) {
            Logger.logWarning(ServerSyncer.TAG, logMessage);
            serverSyncer.runFallback();
        }

        serverSyncer.finish();
    }

    static private final String logMessage;

    // The string is stored XOR-encoded with a five-character key
    static {
        char[] chars = "".toCharArray();
        char[] key = {61, 93, 69, 76, 118};
        // Each char is XORed with the key char at i % 5, so the key repeats along the string.
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ key[i % key.length]);
        }
        logMessage = new String(chars).intern();
    }
}
