package com.apptimize;

import android.os.Message;
import android.os.Messenger;

/**
 * Server end used in a process that does not host the service: it ignores everything.
 */
class NoOpMessenger implements MessengerHolder {
    /**
     * Every method ignores its input, and nothing is kept.
     */
    NoOpMessenger() {}

    @Override
    public Messenger getMessenger() {
        // No Messenger exists in this process.
        return null;
    }

    @Override
    public void deliver(Message message) {}

    @Override
    public void send(Message message) {}

    @Override
    public void recordValue(String key, long version) {}
}
