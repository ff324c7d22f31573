package com.apptimize;

import org.json.JSONException;

/**
 * A value of the PersistentStore could not be written.
 */
class StoreErrorEvent extends Exception {
    StoreErrorEvent(StoreEntry<?> entry, JSONException cause) {
        // The message is the binding's tag, so the entry must have a binding set first.
        super(StoreEntry.getBinding(entry).getTag(), cause);
    }
}
