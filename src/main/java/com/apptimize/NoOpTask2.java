/*
 * Does nothing when run; it fits any place where a Task is required but no work is wanted.
 */
package com.apptimize;

final class NoOpTask2 extends Task {
    @Override
    public void run() {
    }
}
