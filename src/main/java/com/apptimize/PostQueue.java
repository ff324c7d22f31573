package com.apptimize;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts tasks to the app's main thread.
 */
class PostQueue {
    /**
     * Bound to the main looper, so posted tasks run on the main thread whichever thread posts
     * them.
     */
    static final Handler handler = new Handler(Looper.getMainLooper());
}
