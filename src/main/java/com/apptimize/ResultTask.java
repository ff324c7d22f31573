package com.apptimize;

import org.json.JSONException;

/**
 * A value kept in the store under a tag: read back into the owner at load, written from it at save.
 */
abstract class ResultTask<T> {
    public abstract String getTag();

    public abstract T getResult() throws JSONException;

    public abstract void handleResult(T result) throws JSONException;

    /**
     * False by default; subclasses return true to mark the value as required.
     */
    public boolean isRequired() {
        return false;
    }
}
