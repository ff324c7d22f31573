package com.apptimize;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

class VariantDebugLogTask extends Task {
    private static final String logPrefix;
    final /* synthetic */ String val$debugMessage;
    final /* synthetic */ SessionState this$0;
    @Override
    public void run() {
        final boolean g = Flags.alternateFlow;
        Logger.logDebug(SessionState.TAG, VariantDebugLogTask.logPrefix + val$debugMessage);
        final List list = new LinkedList<>();
        for (final Iterator iterator = this$0.getEnrolledIds().iterator(); iterator.hasNext();) {
            final Long id = (Long) iterator.next();
            final long longValue = id;
            list.add(SessionState.getFilter(this$0, longValue));
            if (g) {
                break;
            }
        }
        this$0.eventRecorder.sendResults(this$0.getEnrolledIds(), list);
    }

    VariantDebugLogTask(final SessionState this$0, final String val$debugMessage) {
        this.this$0 = this$0;
        this.val$debugMessage = val$debugMessage;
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
