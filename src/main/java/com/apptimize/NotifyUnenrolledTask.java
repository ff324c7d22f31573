/*
 * Tracks an event, then tells one enrollment listener that the user left a test, passing the test
 * info and the unenrollment reason.
 */
package com.apptimize;

class NotifyUnenrolledTask extends Task {

    final Apptimize.OnTestEnrollmentChangedListener onTestEnrollmentChangedListener;
    final ApptimizeTestInfo testInfo;
    final Apptimize.UnenrollmentReason reason;

    NotifyUnenrolledTask(Apptimize.OnTestEnrollmentChangedListener onTestEnrollmentChangedListener, ApptimizeTestInfo testInfo, Apptimize.UnenrollmentReason reason) {
        this.onTestEnrollmentChangedListener = onTestEnrollmentChangedListener;
        this.testInfo = testInfo;
        this.reason = reason;
    }

    @Override
    public void run() {
        // Tracking comes first, so the event is already recorded before the listener call starts,
        // even if that call throws.
        EventTracker.track(eventName);
        onTestEnrollmentChangedListener.onUnenrolledInTest(testInfo, reason);
    }

    private static final String eventName;

    // The string is stored XOR-encoded with a five-character key
    static {
        char[] chars = "".toCharArray();
        char[] key = {58, 119, 113, 114, 12};
        // The key index wraps with i % key.length, so a string longer than five chars reuses the
        // key from its start. intern then gives back the pooled instance.
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ key[i % key.length]);
        }
        eventName = new String(chars).intern();
    }
}
