package com.apptimize;

import java.util.Set;

interface PropertyListener {

    void putValue(String viewPropertyName);

    void putValues(String arrayPropertyName, Set<String> valueNames);

}
