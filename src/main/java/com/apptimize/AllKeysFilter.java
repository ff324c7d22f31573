/*
 * Filter that accepts every entry, whatever its key or value.
 */
package com.apptimize;

import java.util.Map;

class AllKeysFilter implements EntryFilter {
    @Override
    public boolean accept(Map.Entry<String, Object> entry) {
        return true;
    }
}
