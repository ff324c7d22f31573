package com.apptimize;

import java.util.UUID;

/** Identifies this running instance of the app, so that it knows the states that it wrote itself. */
class AppIdentity {
    /**
     * The id is drawn once per process, so each start of the app gets a new one.
     */
    private static final String id = UUID.randomUUID().toString();

    static String getId() {
        return id;
    }
}
