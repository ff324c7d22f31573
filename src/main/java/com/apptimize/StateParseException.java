package com.apptimize;

/** The stored or mirrored experiment state could not be read. */
public class StateParseException extends Exception {
}
