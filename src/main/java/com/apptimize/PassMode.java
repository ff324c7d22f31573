/*
 * A process-wide static int flag, zero until some code sets it.
 */
package com.apptimize;

final class PassMode {
    static int flag;
}
