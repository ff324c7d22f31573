package com.apptimize;

/**
 * Control-flow switches of the obfuscated code; they stay false.
 */
class ControlFlags {
    static boolean enabled;
    static boolean shortCircuit;
}
