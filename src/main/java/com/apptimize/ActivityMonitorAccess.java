package com.apptimize;

final class ActivityMonitorAccess {
}
