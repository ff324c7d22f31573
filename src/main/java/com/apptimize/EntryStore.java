package com.apptimize;

/**
 * How an event reaches the database: DIRECT writes its row at once, QUEUED goes through the BatchUploader.
 */
public enum EntryStore {
    DIRECT,
    QUEUED
}
