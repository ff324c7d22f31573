package com.apptimize;

import java.util.ArrayList;

/**
 * The attribute maps that describe one tracked screen, view or object.
 */
class HookList extends ArrayList<AttributeMap> {
    final ViewTracker3 tracker;

    HookList(ViewTracker3 tracker, AttributeMap map) {
        this.tracker = tracker;
        add(map);
    }
}
