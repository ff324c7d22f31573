package com.apptimize;

/** Prepares what new experiment metadata needs before it is applied, then runs the callback. */
public interface Cache {
    /** Runs the callback only when the preparation succeeded. */
    void execute(ExperimentContainer container, Task callback);

    /** Runs the callback in any case. */
    void executeWithCallback(ExperimentContainer container, Task callback);
}
