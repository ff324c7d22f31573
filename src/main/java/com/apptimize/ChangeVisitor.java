package com.apptimize;

/**
 * Is shown each experiment and each of its changes while the experiment data is walked.
 */
abstract class ChangeVisitor {
    public abstract boolean onExperiment(Experiment experiment);

    public abstract boolean onChange(BuildFlags entry);
}
