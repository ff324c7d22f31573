package com.apptimize;

final class ReportingChannelAccess {
}
