package com.apptimize;

/**
 * All known attribute names and values, as read by presence conditions.
 */
interface ValueStore {
    boolean hasKey(String key);

    Object getValue(String key);
}
