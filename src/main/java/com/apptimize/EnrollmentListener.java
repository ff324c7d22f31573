package com.apptimize;

class EnrollmentListener implements EnrollmentObserver
{
    final ExperimentManager experimentManager;

    EnrollmentListener(ExperimentManager experimentManager)
    {
        this.experimentManager = experimentManager;
    }

    @Override
    public void onEnrolled(ABVariant config)
    {
        ExperimentManager.access$700(experimentManager, config);
    }

    @Override
    public void onUnenrolled(ABVariant config, Apptimize.UnenrollmentReason reason)
    {
        ExperimentManager.access$800(experimentManager, config, reason);
    }
}
