package com.apptimize;

import org.json.JSONObject;

class MessageDispatchTask2 extends Task {
    final MessageReceiver owner;
    final JSONObject message;

    MessageDispatchTask2(MessageReceiver receiver, JSONObject json) {
        this.owner = receiver;
        this.message = json;
    }

    @Override
    public void run() {
        ViewTracker3.access$3900(owner.outer, message);
    }
}
