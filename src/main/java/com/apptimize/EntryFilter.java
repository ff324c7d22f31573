package com.apptimize;

import java.util.Map;

interface EntryFilter {
    boolean accept(Map.Entry<String, Object> entry);
}
