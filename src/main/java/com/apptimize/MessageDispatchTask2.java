package com.apptimize;

import org.json.JSONObject;

class MessageDispatchTask2 extends Task {
    final RemoteHandlerImpl owner;
    final JSONObject message;

    MessageDispatchTask2(RemoteHandlerImpl receiver, JSONObject json) {
        this.owner = receiver;
        this.message = json;
    }

    @Override
    public void run() {
        owner.outer.updateConfig(message);
    }
}
