package com.apptimize;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

class VariantDebugLogTask extends Task {
    private static final String logPrefix;
    final String message;
    final SessionState sessionState;
    @Override
    public void run() {
        final boolean alternateFlow = Flags.alternateFlow;
        Logger.logDebug(SessionState.TAG, VariantDebugLogTask.logPrefix + message);
        final List list = new LinkedList<>();
        for (final Iterator<Long> iterator = sessionState.getEnrolledIds().iterator(); iterator.hasNext();) {
            final Long id = iterator.next();
            list.add(SessionState.getFilter(sessionState, id));
            if (alternateFlow) {
                break;
            }
        }
        sessionState.eventRecorder.sendResults(sessionState.getEnrolledIds(), list);
    }

    VariantDebugLogTask(final SessionState sessionState, final String message) {
        this.sessionState = sessionState;
        this.message = message;
    }

    static {
        final char[] charArray = "".toCharArray();
        int i = 0;
        // Each character is XORed with a five-value repeating key.
        while (i < charArray.length) {
            char key;
            switch (i % 5) {
                case 0: {
                    key = 'g';
                    break;
                }
                case 1: {
                    key = '~';
                    break;
                }
                case 2: {
                    key = '\u001d';
                    break;
                }
                case 3: {
                    key = '\u0002';
                    break;
                }
                default: {
                    key = 'M';
                    break;
                }
            }
            charArray[i] = (char)(charArray[i] ^ key);
            ++i;
        }
        logPrefix = new String(charArray).intern();
    }
}
