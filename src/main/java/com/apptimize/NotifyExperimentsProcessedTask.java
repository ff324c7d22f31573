/*
 * Records a tracking event, then calls onExperimentsProcessed on the listeners in list order.
 */
package com.apptimize;

import java.util.List;

class NotifyExperimentsProcessedTask extends Task {

    final List<Apptimize.OnExperimentsProcessedListener> onExperimentsProcessedListeners;

    NotifyExperimentsProcessedTask(List<Apptimize.OnExperimentsProcessedListener> onExperimentsProcessedListeners) {
        this.onExperimentsProcessedListeners = onExperimentsProcessedListeners;
    }

    @Override
    public void run() {
        // The flag is read once before the loop. When it is set, the loop stops after the first
        // listener, so with three listeners only the first is called.
        boolean stopEarly = Flags.stopEarly;
        // The event is tracked before any listener runs, even when the list is empty.
        EventTracker.track(eventName);
        for (Apptimize.OnExperimentsProcessedListener listener : onExperimentsProcessedListeners) {
            listener.onExperimentsProcessed();
            if (stopEarly) {
                break;
            }
        }
    }

    private static final String eventName;

    // The string is stored XOR-encoded with a five-character key
    static {
        char[] chars = "".toCharArray();
        char[] key = {119, 46, 80, 83, 72};
        // Each char is XORed with key[i % 5], and the result is interned as a pooled string.
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ key[i % key.length]);
        }
        eventName = new String(chars).intern();
    }
}
