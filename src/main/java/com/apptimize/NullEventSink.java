/*
 * Most methods here do nothing; recordEvent, setListener and flush are the exceptions.
 */
package com.apptimize;

/**
 * Event sink used before the start: it keeps no events and reports process id zero.
 */
class NullEventSink extends EventSink {
    private ApptimizeCore core;
    private ApptimizeListener2 listener = null;

    public NullEventSink(ApptimizeCore core) {
        this.core = core;
    }

    @Override
    public int getProcessId() {
        return 0;
    }

    @Override
    public void bind() { }

    @Override
    public void recordEvent(String variable, String method, long checksum, Object[] args) {
        // Nothing is stored: the core's variable is looked up by name and its target updated,
        // while method, checksum and args are ignored.
        core.getVariable(variable).getTarget().update();
    }

    @Override
    public void recordEventAsync(String variable, String method, long checksum, Object[] args) { }

    @Override
    public void setListener(ApptimizeListener2 newListener) {
        listener = newListener;
    }

    @Override
    public void flush() {
        // Until setListener is called the listener is null, so flush does nothing.
        if (listener != null) {
            listener.onFlush();
        }
    }

    @Override
    public void close() { }

    @Override
    public void stop() { }
}
