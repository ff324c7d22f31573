/*
 * Handles messages on the given looper by wrapping each in a MessageHandlerTask and running it
 * through Dispatcher under ServiceClient's tag. handleUnknown falls back to Handler's default
 * handling, which does nothing with the message.
 */
package com.apptimize;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Receives the messages that the service sends to this process.
 */
class ReplyHandler extends Handler {
    final ServiceClient client;

    ReplyHandler(ServiceClient client, Looper looper) {
        super(looper);
        this.client = client;
    }

    @Override
    public void handleMessage(final Message message) {
        Dispatcher.dispatch(ServiceClient.tag, new MessageHandlerTask(this, message));
    }

    void handleUnknown(Message message) {
        super.handleMessage(message);
    }
}
