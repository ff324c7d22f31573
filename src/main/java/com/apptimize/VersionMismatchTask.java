package com.apptimize;

/**
 * Runs when the state of a component in this process still differs from the service's a while
 * after the service announced its version.
 */
class VersionMismatchTask extends Task {
    final ServiceClient client;
    final String variable;
    final long expected;
    final long actual;

    VersionMismatchTask(ServiceClient client, String variable, long expected, long actual) {
        this.client = client;
        this.variable = variable;
        this.expected = expected;
        this.actual = actual;
    }

    @Override
    public void run() {
        Logger.logWarning(ServiceClient.tag, "State of " + variable + " is at version " + actual + ", expected " + expected);
        // Besides the log line, a CHECKSUM_MISMATCH event is recorded with the variable name and
        // both versions.
        client.config.record(EventType2.CHECKSUM_MISMATCH, new ChecksumMismatchDetails(variable, null, null, expected, actual));
    }
}
