/*
 * A process-wide static int counter, zero until some code changes it.
 */
package com.apptimize;

final class PassCounter {
    static int count;
}
