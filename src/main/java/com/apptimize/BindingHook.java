package com.apptimize;

import java.lang.reflect.Method;

/**
 * Hook on a property setter, so that a value the app sets is not lost under a changed one.
 */
class BindingHook {
    BindingHook(TrackingContext context, Binding<?, ?, ?> binding, Method method) {
    }
}
