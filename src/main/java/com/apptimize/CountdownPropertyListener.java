package com.apptimize;

import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Keeps each fetched set and runs the continuation once every fetch has reported
 * (with ON_SUCCESS, a failed fetch holds the continuation back); when the last report is a
 * loaded set, the segment listeners are told after it.
 */
class CountdownPropertyListener implements PropertyListener {
    private final ConfigSyncer syncer;
    private final AtomicInteger remaining;
    private final Task callback;
    private final CallbackExecution callbackExecution;

    CountdownPropertyListener(ConfigSyncer syncer, AtomicInteger remaining, Task callback, CallbackExecution callbackExecution) {
        this.syncer = syncer;
        this.remaining = remaining;
        this.callback = callback;
        this.callbackExecution = callbackExecution;
    }

    @Override
    public void onFailed(String url) {
        if (callbackExecution == CallbackExecution.ALWAYS) {
            countDown();
        }
    }

    @Override
    public void onLoaded(String url, Set<String> values) {
        syncer.logTags.loadedProperties.put(url, values);
        if (countDown()) {
            for (Task listener : syncer.logTags.listeners) {
                listener.run();
            }
        }
    }

    private boolean countDown() {
        if (remaining.decrementAndGet() != 0) {
            return false;
        }
        callback.run();
        return true;
    }
}
