package com.apptimize;

/**
 * The kind of a stored event; each payload builder is made for one kind.
 */
public enum BuilderConfig {
    COUNT,
    ID,
    LIST,
    NAME,
    PROPERTIES,
    TIMING,
    REQUEST,
    QUERY,
    STATE,
    ACTION,
    FLUSH,
    SEND_ALL,
    TIMEOUTS
}
