package com.apptimize;

import android.app.Activity;

class ActivityVisibilityListener implements ActivityCallbacks
{
    final ReportingChannel reportingChannel;

    private ActivityVisibilityListener(ReportingChannel reportingChannel)
    {
        this.reportingChannel = reportingChannel;
    }

    @Override
    public void onForeground()
    {
        reportingChannel.setActive(true);
    }

    @Override
    public void onPaused(Activity activity)
    {
        reportingChannel.setActive(false);
    }

    @Override
    public void onStopped(Activity activity)
    {
        onPaused(activity);
    }

    ActivityVisibilityListener(ReportingChannel reportingChannel, ReportingChannelAccess access)
    {
        this(reportingChannel);
    }
}
