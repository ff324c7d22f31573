/*
 * Reports one test run to a single listener, turning the boolean first-run flag into the
 * IsFirstTestRun enum: true becomes YES and false becomes NO.
 */
package com.apptimize;

class TestRunNotifier extends Task {

    final Apptimize.OnTestRunListener onTestRunListener;
    final ApptimizeTestInfo testInfo;
    final boolean firstRun;

    TestRunNotifier(Apptimize.OnTestRunListener onTestRunListener, ApptimizeTestInfo testInfo, boolean firstRun) {
        this.onTestRunListener = onTestRunListener;
        this.testInfo = testInfo;
        this.firstRun = firstRun;
    }

    @Override
    public void run() {
        onTestRunListener.onTestRun(testInfo, firstRun ? Apptimize.IsFirstTestRun.YES : Apptimize.IsFirstTestRun.NO);
    }
}
