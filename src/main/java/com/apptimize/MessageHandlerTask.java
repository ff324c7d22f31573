/*
 * Routes a reply Message to the reply handler's client by its what code. Code 1 is a version
 * check, 2 a checksum reply, 4 an unbind, 3 an accept or reject, and 5 closes the client and
 * disables the SDK. Any other code goes to handleUnknown.
 */
package com.apptimize;

import android.os.Message;

class MessageHandlerTask extends Task {
    final ReplyHandler handler;
    final Message message;
    @Override
    public void run() {
        boolean flag = MessageFlags.alternateFlow;
        // Cases only fall through into the next one while the flag is set.
        switch (message.what) {
            case 1: {
                handler.client.handleVersionCheck(message);
                if (!flag) {
                    return;
                }
            }
            case 2: {
                handler.client.handleChecksumReply(message);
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
                // With no listener, code 3 ends here even when the flag would let later cases run.
                if (handler.client.listener == null) {
                    return;
                }
                // A nonzero arg1 counts as accepted: arg1 1 calls onAccepted, and arg1 0 calls
                // onRejected.
                if (message.arg1 != 0) {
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
                // The closed field is set before Apptimize.disable runs, so the client is already
                // marked closed while disabling happens.
                handler.client.closed = true;
                Apptimize.disable();
                if (!flag) {
                    return;
                }
            }
            default: {
                handler.handleUnknown(message);
                break;
            }
        }
    }

    MessageHandlerTask(final ReplyHandler handler, final Message message) {
        this.handler = handler;
        this.message = message;
    }
}
