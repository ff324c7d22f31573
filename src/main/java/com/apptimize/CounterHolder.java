/*
 * Bundles a ThreadHelper, a Counter and a finished flag that starts false into one mutable holder
 * object.
 */
package com.apptimize;

class CounterHolder {
    final ThreadHelper threadHelper;
    Counter counter;
    boolean finished;

    CounterHolder(ThreadHelper threadHelper, Counter counter) {
        this.threadHelper = threadHelper;
        this.finished = false;
        this.counter = counter;
    }
}
