package com.apptimize;

import android.os.Message;

class MessageDispatchTask extends Task {
    final /* synthetic */ Message val$msg;
    final /* synthetic */ ServiceClient client;
    @Override
    public void run() {
        client.sendMessageSafely(val$msg);
    }

    MessageDispatchTask(final ServiceClient client, final Message val$msg) {
        this.client = client;
        this.val$msg = val$msg;
    }
}
