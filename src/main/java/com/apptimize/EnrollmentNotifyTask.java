/*
 * Records a tracking event, then tells an enrollment listener that the user was enrolled in the
 * given test. The event is tracked first, so it is already recorded if the listener throws. The
 * single message is decoded once during class initialization.
 */
package com.apptimize;

class EnrollmentNotifyTask extends Task {
    private static final String message;
    final ApptimizeTestInfo testInfo;
    final Apptimize.OnTestEnrollmentChangedListener listener;
    @Override
    public void run() {
        EventTracker.track(message);
        listener.onEnrolledInTest(testInfo);
    }

    EnrollmentNotifyTask(final Apptimize.OnTestEnrollmentChangedListener listener, final ApptimizeTestInfo testInfo) {
        this.listener = listener;
        this.testInfo = testInfo;
    }

    static {
        final char[] charArray = "".toCharArray();
        int i = 0;
        // Each character is XORed with a five-value repeating key.
        while (i < charArray.length) {
            char key;
            // The key is chosen by i % 5, so positions 0, 5 and 10 share the first key.
            switch (i % 5) {
                case 0: {
                    key = 'z';
                    break;
                }
                case 1: {
                    key = 'z';
                    break;
                }
                case 2: {
                    key = 'n';
                    break;
                }
                case 3: {
                    key = '?';
                    break;
                }
                default: {
                    key = 'n';
                    break;
                }
            }
            charArray[i] = (char)(charArray[i] ^ key);
            ++i;
        }
        // Interning makes the message share one String instance with any equal constant.
        message = new String(charArray).intern();
    }
}
