package com.apptimize;

/**
 * The value sent in the default request headers: the library's own version.
 */
class HeaderSource {
    static String _access$000() {
        return SchedulerFactory.SDK_VERSION;
    }
}
