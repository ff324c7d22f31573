/*
 * Holds one process-wide static flag, sdkServer, which is false until set.
 */
package com.apptimize;

final class RuntimeFlags {
    static boolean sdkServer;
}
