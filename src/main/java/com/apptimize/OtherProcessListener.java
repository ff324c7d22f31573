package com.apptimize;

/** Where a change of experiment state came from. */
public enum OtherProcessListener {
    /**
     * LOCAL means this process; REMOTE means another process.
     */
    LOCAL,
    REMOTE
}
