package com.apptimize;

import java.util.ArrayList;

/**
 * The attribute maps that describe one tracked screen, view or object.
 */
class HookList extends ArrayList<AttributeMap> {
    /**
     * The given map is always the first entry.
     */
    HookList(AttributeMap map) {
        add(map);
    }
}
