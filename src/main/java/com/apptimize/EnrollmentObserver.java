package com.apptimize;

/** Told about each enrollment change that ExperimentState.reconcile finds. */
public interface EnrollmentObserver {
    void onEnrolled(ABVariant variant);

    void onUnenrolled(ABVariant variant, Apptimize.UnenrollmentReason reason);
}
