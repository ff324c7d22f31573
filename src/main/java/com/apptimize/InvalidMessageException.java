package com.apptimize;

/**
 * A message from the editor could not be read.
 */
public class InvalidMessageException extends RuntimeException {
}
