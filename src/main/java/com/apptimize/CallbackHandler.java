/*
 * Receives messages on the given looper's thread and, instead of handling them inline, wraps each
 * one with this handler in a task passed to the dispatcher under the service binding's tag.
 */
package com.apptimize;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class CallbackHandler extends Handler {
    final ServiceBinding serviceBinding;

    CallbackHandler(ServiceBinding argServiceBinding, Looper argLooper) {
        super(argLooper);
        this.serviceBinding = argServiceBinding;
    }

    @Override
    public void handleMessage(final Message message) {
        Dispatcher.dispatch(ServiceBinding.TAG, new HandleMessageTask(this, message));
    }
}
