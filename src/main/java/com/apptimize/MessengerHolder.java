package com.apptimize;

import android.os.Message;
import android.os.Messenger;

/**
 * Server end of the link between the processes of the app.
 */
interface MessengerHolder {
    /**
     * This may return null; NoOpMessenger always does.
     */
    Messenger getMessenger();

    void deliver(Message message);

    void send(Message message);

    /**
     * Where no service is hosted, NoOpMessenger discards the value.
     */
    void recordValue(String key, long version);
}
