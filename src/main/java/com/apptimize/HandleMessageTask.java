/*
 * Dispatches a Message by its what code to the ServiceBinding of the given handler. Codes 1 and 3
 * both go to onEvent with different entries of ServiceClient.strings. Code 2 goes to register, 4
 * to flush, 5 to close and 6 to stop, and any other code is ignored.
 */
package com.apptimize;

import android.os.Message;

class HandleMessageTask extends Task {
    final CallbackHandler handler;
    final Message msg;

    HandleMessageTask(CallbackHandler handler, Message msg) {
        this.handler = handler;
        this.msg = msg;
    }

    @Override
    public void run() {
        final ServiceBinding binding = handler.serviceBinding;
        // The two onEvent calls differ only in which five entries of this shared array they pass,
        // in the order written.
        final String[] keys = ServiceClient.strings;
        switch (msg.what) {
            case 1:
                binding.onEvent(msg, keys[17], keys[21], keys[20], keys[19], keys[18]);
                break;
            case 2:
                binding.register(msg);
                break;
            case 3:
                binding.onEvent(msg, keys[15], keys[14], keys[13], keys[16], keys[12]);
                break;
            case 4:
                binding.flush(msg);
                break;
            case 5:
                binding.close(msg);
                break;
            case 6:
                binding.stop();
                break;
            default:
                break;
        }
    }
}
