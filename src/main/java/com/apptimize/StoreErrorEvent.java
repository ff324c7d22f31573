package com.apptimize;

import org.json.JSONException;

/**
 * A value of the PersistentStore could not be written.
 */
class StoreErrorEvent extends Exception {
    StoreErrorEvent(PersistentStore store, StoreEntry<?> entry, JSONException cause) {
        super(StoreEntry._access$300(entry).getTag(), cause);
    }
}
