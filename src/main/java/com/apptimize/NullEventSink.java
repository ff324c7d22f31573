package com.apptimize;

/**
 * Event sink that keeps no events and always reports a size of zero.
 */
class NullEventSink extends EventSink {
    private ApptimizeCore tracker;
    private ApptimizeListener2 listener = null;

    public NullEventSink(ApptimizeCore shared) {
        tracker = shared;
    }

    @Override
    public int size() {
        return 0;
    }

    @Override
    public void reset() { }

    @Override
    public void recordEvent(String name, String endpoint, long createdAt, Object[] values) {
        tracker.getVariable(name).getTarget().update();
    }

    @Override
    public void recordIgnored(String name, String endpoint, long createdAt, Object[] values) { }

    @Override
    public void setListener(ApptimizeListener2 newListener) {
        listener = newListener;
    }

    @Override
    public void flush() {
        if (listener != null) {
            listener.onFlush();
        }
    }

    @Override
    public void close() { }

    @Override
    public void stop() { }
}
