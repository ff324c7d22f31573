package com.apptimize;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

class EventMapReadTask extends Task {
    final AtomicReference<Map<Long, Map<String, Object>>> val$returnValue;

    @Override
    public void run() {
        if (Apptimize.core == null) {
            Logger.logReleaseWarning(Apptimize.logTag, EventMapReadTask.class.getSimpleName());
            return;
        }
        val$returnValue.set(Apptimize.core.getEventSummaries());
    }

    EventMapReadTask(final EventMapLoader loader, final AtomicReference<Map<Long, Map<String, Object>>> val$returnValue) {
        this.val$returnValue = val$returnValue;
    }
}
