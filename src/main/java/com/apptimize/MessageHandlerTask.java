package com.apptimize;

import android.os.Message;

class MessageHandlerTask extends Task {
    final /* synthetic */ ReplyHandler handler;
    final /* synthetic */ Message val$msg;
    @Override
    public void run() {
        boolean flag = MessageFlags.alternateFlow;
        // Cases only fall through into the next one while the flag is set.
        switch (val$msg.what) {
            case 1: {
                handler.client.handleVersionCheck(val$msg);
                if (!flag) {
                    return;
                }
            }
            case 2: {
                handler.client.handleChecksumReply(val$msg);
                if (!flag) {
                    return;
                }
            }
            case 4: {
                handler.client.onUnbind();
                if (!flag) {
                    return;
                }
            }
            case 3: {
                if (handler.client.listener == null) {
                    return;
                }
                if (val$msg.arg1 != 0) {
                    handler.client.listener.onAccepted();
                    if (!flag) {
                        return;
                    }
                }
                handler.client.listener.onRejected();
                if (!flag) {
                    return;
                }
            }
            case 5: {
                handler.client.closed = true;
                Apptimize.disable();
                if (!flag) {
                    return;
                }
            }
            default: {
                handler.handleUnknown(val$msg);
                break;
            }
        }
    }

    MessageHandlerTask(final ReplyHandler handler, final Message val$msg) {
        this.handler = handler;
        this.val$msg = val$msg;
    }
}
