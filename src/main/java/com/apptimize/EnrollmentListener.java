package com.apptimize;

class EnrollmentListener implements EnrollmentObserver
{
    final SessionState experimentManager;

    EnrollmentListener(SessionState experimentManager)
    {
        this.experimentManager = experimentManager;
    }

    @Override
    public void onEnrolled(ABVariant config)
    {
        SessionState.notifyEnrolled(experimentManager, config);
    }

    @Override
    public void onUnenrolled(ABVariant config, Apptimize.UnenrollmentReason reason)
    {
        SessionState.notifyUnenrolled(experimentManager, config, reason);
    }
}
