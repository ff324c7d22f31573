/*
 * Supplies the event map, keyed by Long with a string-keyed map per entry, by running an
 * EventMapReadTask through ThreadHelper.runAndWait. get returns whatever the task stored in the
 * reference, or null if it stored nothing.
 */
package com.apptimize;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

final class EventMapLoader extends CachedValueProvider<Map<Long, Map<String, Object>>> {
    final ApptimizeOptions options;

    /**
     * Creates an EventMapLoader with the specified options.
     */
    EventMapLoader(ApptimizeOptions options) {
        this.options = options;
    }

    @Override
    public Map<Long, Map<String, Object>> get() {
        AtomicReference<Map<Long, Map<String, Object>>> eventMap = new AtomicReference<>(null);
        ThreadHelper.runAndWait(new EventMapReadTask(eventMap));
        return eventMap.get();
    }
}
