/*
 * Logs a local debug message and then calls SessionManager.updateState with true for the stored
 * manager. Logging comes first, so the message appears even if updateState throws.
 */
package com.apptimize;

class ReleaseTask extends Task {
    final SessionManager manager;
    private static final String message;

    ReleaseTask(SessionManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        Logger.logLocalDebug(SessionManager.TAG, ReleaseTask.message);
        SessionManager.updateState(this.manager, true);
    }

    // Decodes the obfuscated log message.
    static {
        final char[] charArray = "".toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            // Each character is XORed with one of five key characters, chosen by its index modulo
            // 5.
            charArray[i] = (char)(charArray[i] ^ ((i % 5 != 0) ? ((i % 5 != 1) ? ((i % 5 != 2) ? ((i % 5 != 3) ? 'C' : '\u001b') : 'e') : 'B') : ':'));
        }
        message = new String(charArray).intern();
    }
}
