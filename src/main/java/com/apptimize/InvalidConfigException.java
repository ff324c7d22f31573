package com.apptimize;

/**
 * Thrown when the configuration properties handed to the library are not valid.
 */
public class InvalidConfigException extends RuntimeException {
    /**
     * Unchecked, so methods that read the properties need not declare it. The message is kept as
     * given.
     */
    public InvalidConfigException(String message) {
        super(message);
    }
}
