package com.apptimize;

/**
 * Control-flow switches; they stay false.
 */
class Flags {
    static boolean alternateFlow;
    static boolean enabled;
    static boolean halted;
    static boolean stopEarly;
}
