package com.apptimize;

/**
 * The value sent in the default request headers: the library's own version.
 */
class HeaderSource {
    static String getSdkVersion() {
        return SchedulerFactory.SDK_VERSION;
    }
}
