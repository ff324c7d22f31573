/*
 * Callback contract with two handle overloads, one for participation events, one for experiment
 * events.
 */
package com.apptimize;

public interface ApptimizeListener {
    void handle(ParticipationEvent participation);

    void handle(ExperimentEvent event);
}
