/*
 * Flushes the active session's core on demand. A verbose message is offered to the optional log
 * gate first, and the run stops if that call returns true. With no session, a release warning is
 * logged and nothing else happens. Run reads neither the flusher field nor anything else from it.
 * The messages are decoded once at class load.
 */
package com.apptimize;

class FlushTask extends Task {
    private static final String[] messages;
    final Flusher flusher;
    @Override
    public void run() {
        if (Apptimize.logGate != null && Apptimize.logGate.log(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.logTag, messages[0])) {
            return;
        }
        // The session is checked before it is dereferenced, so a flush requested before any
        // session exists is dropped here, not queued.
        if (Apptimize.session == null) {
            Logger.logReleaseWarning(Apptimize.logTag, messages[1]);
            return;
        }
        Apptimize.session.getCore().flush();
    }

    FlushTask(final Flusher flusher) {
        this.flusher = flusher;
    }

    static {
        final String[] decoded = new String[2];
        final String[] encoded = { "", "" };
        // Each encoded entry is decoded into the same index of messages: entry 0 is the verbose
        // text and entry 1 is the warning.
        for (int n = 0; n < encoded.length; n++) {
            final char[] charArray = encoded[n].toCharArray();
            int i = 0;
            // Each character is XORed with a five-value repeating key.
            while (i < charArray.length) {
                char key;
                switch (i % 5) {
                    case 0: {
                        key = ']';
                        break;
                    }
                    case 1: {
                        key = '\\';
                        break;
                    }
                    case 2: {
                        key = 'C';
                        break;
                    }
                    case 3: {
                        key = 's';
                        break;
                    }
                    default: {
                        key = '\u007f';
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
