package com.apptimize;

/**
 * Entry point that bootstraps the Apptimize SDK.
 */
public class ApptimizeBootstrap {

    public static void start() {
        Apptimize.bootstrap();
    }

}
