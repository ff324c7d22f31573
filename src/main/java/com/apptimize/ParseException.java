package com.apptimize;

/**
 * Thrown when metadata or a targeting condition can't be read.
 */
class ParseException extends RuntimeException {
    /**
     * Unchecked, so visitors can throw it without declaring it.
     */
    ParseException(String message) {
        super(message);
    }
}
