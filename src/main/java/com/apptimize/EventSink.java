package com.apptimize;

abstract class EventSink {
    abstract int size();
    abstract void reset();
    abstract void recordEvent(String logName, String logData, long size, Object[] returnValue);
    abstract void recordIgnored(String logName, String logData, long size, Object[] returnValue);
    abstract void setListener(ApptimizeListener2 listener);
    abstract void flush();
    abstract void close();
    abstract void stop();
}
