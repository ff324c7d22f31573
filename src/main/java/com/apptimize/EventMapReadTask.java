package com.apptimize;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

class EventMapReadTask extends Task {
    final AtomicReference<Map<Long, Map<String, Object>>> result;

    @Override
    public void run() {
        if (Apptimize.session == null) {
            Logger.logReleaseWarning(Apptimize.logTag, EventMapReadTask.class.getSimpleName());
            return;
        }
        result.set(Apptimize.session.getEventSummaries());
    }

    EventMapReadTask(final AtomicReference<Map<Long, Map<String, Object>>> result) {
        this.result = result;
    }
}
