package com.apptimize;

/**
 * Receiver of tracked events besides the store; EventManager keeps it but sends nothing to it.
 */
public interface EventSender {
}
