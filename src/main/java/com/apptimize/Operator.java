/*
 * Parses condition operators by exact constant name and maps anything it doesn't recognise to
 * INVALID.
 */
package com.apptimize;

/**
 * The operator of a targeting condition; its wire name is the constant name.
 */
enum Operator {
    EQUALS,
    NOT_EQUALS,
    MATCHES,
    NOT_MATCHES,
    GREATER_THAN,
    GREATER_THAN_OR_EQUAL,
    LESS_THAN,
    LESS_THAN_OR_EQUAL,
    IS_TRUE,
    MATCHES_DICTIONARY,
    IN_LIST,
    NOT_IN_LIST,
    INTERSECTS,
    AND,
    OR,
    NOT,
    IS_UNDEFINED,
    IS_DEFINED,
    VALUE_MISSING,
    VALUE_PRESENT,
    KEY_PRESENT,
    KEY_MISSING,
    OPERATOR_SUPPORTED,
    OPERATOR_UNSUPPORTED,
    INVALID;

    static Operator fromString(String name) {
        if (name != null) {
            for (Operator operator : values()) {
                // toString is not overridden, so it equals name(): matching is case-sensitive, and
                // "equals" gives INVALID, as does null.
                if (operator.toString().equals(name)) {
                    return operator;
                }
            }
        }
        return INVALID;
    }
}
