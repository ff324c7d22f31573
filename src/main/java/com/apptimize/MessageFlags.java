/*
 * A process-wide static switch that stays false until some code sets it.
 */
package com.apptimize;

class MessageFlags {
    static boolean alternateFlow;
}
