package com.apptimize;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The remote settings that targeting can refer to. */
public class RemoteSettingsStore {
    private final List<Map<String, Object>> settings = new ArrayList<>();

    /**
     * Returns a shallow copy: the list is new, but the maps inside are shared.
     */
    public synchronized List<Map<String, Object>> getSettings() {
        return new ArrayList<>(settings);
    }
}
