/*
 * A task whose run does nothing, usable wherever a Task is required but no work is needed.
 */
package com.apptimize;

class NoOpTask extends Task {
    @Override
    public void run() {
    }
}
