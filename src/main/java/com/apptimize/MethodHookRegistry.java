package com.apptimize;

import java.lang.reflect.Method;

/**
 * Logs which setter put a changed property back (debug builds).
 */
final class MethodHookRegistry {
    private static final String logTag = MethodHookRegistry.class.getSimpleName();

    static void register(Binding<?, ?, ?> binding, Method method) {
        // Only logs; nothing is registered or kept.
        Logger.logDebug(logTag, binding + " " + method);
    }
}
