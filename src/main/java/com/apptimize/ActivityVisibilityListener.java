/*
 * Maps app lifecycle events onto the reporting channel's background flag: a stop sets it, and a
 * launch or a resume clears it.
 */
package com.apptimize;

import android.app.Activity;

class ActivityVisibilityListener implements ActivityCallbacks
{
    final ReportingChannel reportingChannel;

    ActivityVisibilityListener(ReportingChannel reportingChannel)
    {
        this.reportingChannel = reportingChannel;
    }

    @Override
    public void onAppStopped()
    {
        reportingChannel.setInBackground(true);
    }

    @Override
    public void onAppLaunched(Activity activity)
    {
        reportingChannel.setInBackground(false);
    }

    @Override
    public void onAppResumed(Activity activity)
    {
        // A resume is handled exactly like a launch, so the app is marked as being in the
        // foreground.
        onAppLaunched(activity);
    }
}
