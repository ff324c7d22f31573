/*
 * Adapts EnrollmentObserver callbacks to SessionState by passing each enrollment or unenrollment,
 * with its variant and reason, to the matching static SessionState notify method for the stored
 * session.
 */
package com.apptimize;

class EnrollmentListener implements EnrollmentObserver
{
    final SessionState sessionState;

    EnrollmentListener(SessionState sessionState)
    {
        this.sessionState = sessionState;
    }

    @Override
    public void onEnrolled(ABVariant variant)
    {
        SessionState.notifyEnrolled(sessionState, variant);
    }

    @Override
    public void onUnenrolled(ABVariant variant, Apptimize.UnenrollmentReason reason)
    {
        SessionState.notifyUnenrolled(sessionState, variant, reason);
    }
}
