package com.apptimize;

/** The experiment that the walk is in. */
class ChangeSink extends Listener2<Experiment, Experiment> {
    ChangeSink() {
        super(Experiment.class, null);
    }

    @Override
    protected Experiment evaluate(Experiment experiment) {
        // Identity: the value held is the experiment itself.
        return experiment;
    }

    Experiment getCurrent() {
        return getValue();
    }
}
