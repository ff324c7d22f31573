/*
 * Writes a fixed debug message under the sync manager's tag, then runs the completion callback, so
 * the log line always comes before completion. The stored sync manager is not read by run. The
 * message is decoded once at class load.
 */
package com.apptimize;

class LogAndCompleteTask extends Task {
    private static final String message;
    final Task completionCallback;
    final ApptimizeSyncManager syncManager;
    @Override
    public void run() {
        Logger.logDebug(ApptimizeSyncManager.logTag, message);
        completionCallback.run();
    }

    LogAndCompleteTask(final ApptimizeSyncManager syncManager, final Task completionCallback) {
        this.syncManager = syncManager;
        this.completionCallback = completionCallback;
    }

    static {
        final char[] charArray = "".toCharArray();
        int i = 0;
        // Each character is XORed with a five-value repeating key.
        while (i < charArray.length) {
            char key;
            // The key is chosen by position i % 5: index 12 gives 2 and uses the third key.
            switch (i % 5) {
                case 0: {
                    key = 'O';
                    break;
                }
                case 1: {
                    key = 'q';
                    break;
                }
                case 2: {
                    key = 'q';
                    break;
                }
                case 3: {
                    key = ']';
                    break;
                }
                default: {
                    key = '\u0018';
                    break;
                }
            }
            charArray[i] = (char)(charArray[i] ^ key);
            ++i;
        }
        // Interning shares one instance with any equal string constant.
        message = new String(charArray).intern();
    }
}
