package com.apptimize;

/**
 * The property is not supported for this view.
 */
public class UnsupportedConfigException extends ConfigException {
    /**
     * A ConfigException subtype, so ConfigException handlers also catch it.
     */
    public UnsupportedConfigException(String message) {
        super(message);
    }
}
