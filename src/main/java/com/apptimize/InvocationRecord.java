package com.apptimize;

/** The mirrored call that is running, so that it is not posted back. */
class InvocationRecord {
    private final String name;
    private final Object[] args;

    /**
     * The array is kept as passed, so later changes by the caller show through.
     */
    InvocationRecord(String name, Object[] args) {
        this.name = name;
        this.args = args;
    }

    /**
     * Static accessors take the record as an argument. The args array is returned as held, not
     * copied.
     */
    static String getName(InvocationRecord record) {
        return record.name;
    }

    static Object[] getArgs(InvocationRecord record) {
        return record.args;
    }
}
