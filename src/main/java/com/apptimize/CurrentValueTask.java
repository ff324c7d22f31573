/*
 * Copies the current session's user id into a shared AtomicReference so the code that built the
 * task can read it after the run. A verbose message is offered to the optional log gate first, and
 * the task stops if that call returns true. With no session, a release warning is logged and the
 * reference keeps its previous value. Both messages are decoded once when the class loads.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

class CurrentValueTask extends Task {
    private static final String[] messages;
    final StringValueLoader loader;
    final AtomicReference value;
    @Override
    public void run() {
        // A true result from the log gate ends the run before the session is touched.
        if (Apptimize.logGate != null && Apptimize.logGate.log(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.logTag, messages[1])) {
            return;
        }
        if (Apptimize.session == null) {
            Logger.logReleaseWarning(Apptimize.logTag, messages[0]);
            return;
        }
        value.set(Apptimize.session.getUserId());
    }

    CurrentValueTask(final StringValueLoader loader, final AtomicReference value) {
        this.loader = loader;
        this.value = value;
    }

    static {
        // Each decoded result is interned and stored at the same index as its encoded entry.
        final String[] decoded = new String[2];
        final String[] encoded = { "", "" };
        for (int n = 0; n < encoded.length; n++) {
            final char[] charArray = encoded[n].toCharArray();
            int i = 0;
            // Each character is XORed with a five-value repeating key.
            while (i < charArray.length) {
                char key;
                // The key is chosen by position: character index 7 gives 7 % 5 = 2 and uses the
                // third key.
                switch (i % 5) {
                    case 0: {
                        key = '\"';
                        break;
                    }
                    case 1: {
                        key = 'U';
                        break;
                    }
                    case 2: {
                        key = 'x';
                        break;
                    }
                    case 3: {
                        key = '{';
                        break;
                    }
                    default: {
                        key = '\b';
                        break;
                    }
                }
                charArray[i] = (char)(charArray[i] ^ key);
                ++i;
            }
            decoded[n] = new String(charArray).intern();
        }
        messages = decoded;
    }
}
