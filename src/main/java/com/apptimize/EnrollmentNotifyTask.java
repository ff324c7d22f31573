package com.apptimize;

class EnrollmentNotifyTask extends Task {
    private static final String message;
    final /* synthetic */ ApptimizeTestInfo val$testInfo;
    final /* synthetic */ Apptimize.OnTestEnrollmentChangedListener val$onTestEnrollmentChangedListenerCopy;
    final /* synthetic */ SessionState this$0;
    @Override
    public void run() {
        EventTracker.track(message);
        val$onTestEnrollmentChangedListenerCopy.onEnrolledInTest(val$testInfo);
    }

    EnrollmentNotifyTask(final SessionState this$0, final Apptimize.OnTestEnrollmentChangedListener val$onTestEnrollmentChangedListenerCopy, final ApptimizeTestInfo val$testInfo) {
        this.this$0 = this$0;
        this.val$onTestEnrollmentChangedListenerCopy = val$onTestEnrollmentChangedListenerCopy;
        this.val$testInfo = val$testInfo;
    }

    static {
        final char[] charArray = "".toCharArray();
        int i = 0;
        // Each character is XORed with a five-value repeating key.
        while (i < charArray.length) {
            char key;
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
        message = new String(charArray).intern();
    }
}
