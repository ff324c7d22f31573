/*
 * Abstract event sink covering the process id, binding, and synchronous and asynchronous recording
 * of a variable, method, checksum and arguments. It also covers a listener, flush, close and stop.
 */
package com.apptimize;

abstract class EventSink {
    abstract int getProcessId();
    abstract void bind();
    abstract void recordEvent(String variable, String method, long checksum, Object[] args);
    abstract void recordEventAsync(String variable, String method, long checksum, Object[] args);
    abstract void setListener(ApptimizeListener2 listener);
    abstract void flush();
    abstract void close();
    abstract void stop();
}
