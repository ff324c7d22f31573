/*
 * Delivers one experiment run event. On run it passes the variant's test name, its variant name
 * and whether this was the first run to the listener.
 */
package com.apptimize;

class NotifyExperimentRunTask extends Task {

    final Apptimize.OnExperimentRunListener onExperimentRunListener;
    final ABVariant abVariant;
    final boolean firstRun;

    NotifyExperimentRunTask(Apptimize.OnExperimentRunListener onExperimentRunListener, ABVariant abVariant, boolean firstRun) {
        this.onExperimentRunListener = onExperimentRunListener;
        this.abVariant = abVariant;
        this.firstRun = firstRun;
    }

    @Override
    public void run() {
        onExperimentRunListener.onExperimentRun(abVariant.getTestName(), abVariant.getVariantName(), firstRun);
    }
}
