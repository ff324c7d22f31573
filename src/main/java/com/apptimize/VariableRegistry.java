/*
 * Keeps a process-wide map from a variable name to the declared variables with that name, one for
 * each distinct type and nested type. Both methods synchronize on the class, so registration and
 * reads never interleave.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The dynamic variables that the app has declared, by name.
 */
final class VariableRegistry {
    private static final Map<String, List<ApptimizeVar>> variables = new HashMap<String, List<ApptimizeVar>>();

    static synchronized void register(ApptimizeVar<?> var) {
        List<ApptimizeVar> list = variables.get(var.name);
        if (list == null) {
            list = new ArrayList<ApptimizeVar>();
            variables.put(var.name, list);
        }
        // A declaration with the same name, type and nested type as a known one is dropped, and
        // the first one stays. For example, two String variables named a give one entry, while an
        // Integer variable named a adds a second.
        for (ApptimizeVar known : list) {
            if (known.type.equals(var.type) && MapUtils.valuesEqual(known.nestedType, var.nestedType)) {
                return;
            }
        }
        list.add(var);
    }

    static synchronized Map<String, List<ApptimizeVar>> getVariables() {
        // The map and each list are copied, so a caller can change the result without touching the
        // registry.
        Map<String, List<ApptimizeVar>> copy = new HashMap<String, List<ApptimizeVar>>();
        for (Map.Entry<String, List<ApptimizeVar>> entry : variables.entrySet()) {
            copy.put(entry.getKey(), new ArrayList<ApptimizeVar>(entry.getValue()));
        }
        return copy;
    }
}
