package com.apptimize;

import java.lang.reflect.Method;

/**
 * Hook on a property setter, so that a value the app sets is not lost under a changed one.
 */
class BindingHook {
    final TrackingContext context;
    final Binding<?, ?, ?> binding;
    final Method method;

    BindingHook(TrackingContext context, Binding<?, ?, ?> binding, Method method) {
        this.context = context;
        this.binding = binding;
        this.method = method;
    }
}
