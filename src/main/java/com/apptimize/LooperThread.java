package com.apptimize;

import android.os.HandlerThread;

/**
 * The one background thread with a Looper on which the messages between processes are handled.
 */
class LooperThread extends HandlerThread {
    private static LooperThread instance;

    private LooperThread() {
        super(LooperThread.class.getSimpleName());
    }

    /**
     * Created and started on first use. The method is synchronized, so two callers never start two
     * threads.
     */
    static synchronized LooperThread getInstance() {
        if (instance == null) {
            instance = new LooperThread();
            instance.start();
        }
        return instance;
    }
}
