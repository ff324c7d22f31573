package com.apptimize;

/**
 * Receives what happens on a network connection that carries text and binary frames.
 */
interface NetworkCallback {
    void onFinished();

    void onMessage(String message);

    /**
     * Text frames arrive through onMessage and binary frames through onData.
     */
    void onData(byte[] data);

    void onError(int code, String message);

    void onException(Exception e);
}
