package com.apptimize;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Remembers which setter last put a changed property back (debug builds).
 */
final class MethodHookRegistry {
    private static final Map<Binding<?, ?, ?>, Method> methods = new WeakHashMap<Binding<?, ?, ?>, Method>();

    private MethodHookRegistry() {}

    static synchronized void register(Binding<?, ?, ?> binding, Method method) {
        methods.put(binding, method);
    }
}
