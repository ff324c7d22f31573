/*
 * Holds a client and an Android Message so that sendMessageSafely runs when the task is run, not
 * when the task is built.
 */
package com.apptimize;

import android.os.Message;

class MessageDispatchTask extends Task {
    final Message message;
    final ServiceClient client;
    @Override
    public void run() {
        client.sendMessageSafely(message);
    }

    MessageDispatchTask(final ServiceClient client, final Message message) {
        this.client = client;
        this.message = message;
    }
}
