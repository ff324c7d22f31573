package com.apptimize;

/**
 * The shape of a targeting condition's operand.
 */
enum ValueType {
    SCALAR,
    LIST,
    SET,
    DICTIONARY,
    COMPOUND,
    PRESENCE,
    INVALID
}
