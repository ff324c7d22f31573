package com.apptimize;

class NotifyExperimentRunTask extends Task {

    final SessionState sessionState;
    final Apptimize.OnExperimentRunListener onExperimentRunListener;
    final ABVariant abVariant;
    final boolean firstRun;

    NotifyExperimentRunTask(final SessionState sessionState, Apptimize.OnExperimentRunListener onExperimentRunListener, ABVariant abVariant, boolean firstRun) {
        this.sessionState = sessionState;
        this.onExperimentRunListener = onExperimentRunListener;
        this.abVariant = abVariant;
        this.firstRun = firstRun;
    }

    @Override
    public void run() {
        onExperimentRunListener.onExperimentRun(abVariant.getTestName(), abVariant.getVariantName(), firstRun);
    }
}
