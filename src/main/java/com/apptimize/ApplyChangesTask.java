/*
 * Takes the current experiments' events from the tracker's session and checks them with the image
 * loader. If they pass, they go into the tracker's change set, and when applyImmediately is true a
 * NotifyChangedTask is scheduled. If they fail, a release message is logged and the change set is
 * left as it was.
 */
package com.apptimize;

import java.util.List;

class ApplyChangesTask extends Task {
    final boolean applyImmediately;
    final ViewTracker3 tracker;
    private static final String message;

    ApplyChangesTask(ViewTracker3 tracker, boolean applyImmediately) {
        this.tracker = tracker;
        this.applyImmediately = applyImmediately;
    }

    @Override
    public void run() {
        // The list is read only once, so validate and update see the same snapshot of events.
        final List snapshot = this.tracker.session.getCurrentExperiments().getEvents();
        if (!this.tracker.imageLoader.validate(snapshot)) {
            Logger.logReleaseInfo(ViewTracker3.logTag, ApplyChangesTask.message);
            return;
        }
        this.tracker.changes.update(snapshot);
        if (this.applyImmediately) {
            this.tracker.scheduler.schedule(new NotifyChangedTask(this));
        }
    }

    // Decodes the obfuscated log message.
    static {
        final char[] charArray = "".toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            // Each character is XORed with one of five key characters, chosen by its index modulo
            // 5.
            charArray[i] = (char)(charArray[i] ^ ((i % 5 != 0) ? ((i % 5 != 1) ? ((i % 5 != 2) ? ((i % 5 != 3) ? 'B' : '\u0018') : 'q') : '4') : '>'));
        }
        message = new String(charArray).intern();
    }
}
