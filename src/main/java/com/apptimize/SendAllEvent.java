package com.apptimize;

/**
 * Builds the marker event that asks for all stored events to be sent.
 */
class SendAllEvent {
    public static BaseBuilder2<?> create() {
        // Each call returns a new builder.
        return new DefaultBuilder(BuilderConfig.SEND_ALL);
    }
}
