package com.apptimize;

/**
 * Control-flow switches; they stay false.
 */
class ControlFlags {
    static boolean enabled;
    static boolean shortCircuit;
}
