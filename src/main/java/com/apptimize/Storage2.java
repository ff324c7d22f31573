package com.apptimize;

import java.io.IOException;

/**
 * A lock around the files that the processes of the app share.
 */
interface Storage2 {
    /**
     * Both calls can fail with an IOException that callers must handle.
     */
    void lock() throws IOException;

    void unlock() throws IOException;
}
