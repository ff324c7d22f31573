/*
 * Deferred task that, when run, passes its JSON message to the owning handler's tracker through
 * updateConfig.
 */
package com.apptimize;

import org.json.JSONObject;

class MessageDispatchTask2 extends Task {
    final RemoteHandlerImpl owner;
    final JSONObject message;

    MessageDispatchTask2(RemoteHandlerImpl owner, JSONObject message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void run() {
        owner.tracker.updateConfig(message);
    }
}
