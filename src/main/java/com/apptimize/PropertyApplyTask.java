/*
 * Deferred task that applies a value to a view through a binding when run; the view and the value
 * are fixed at construction.
 */
package com.apptimize;

import android.view.View;

class PropertyApplyTask extends Task {
    final ViewTracker owner;
    final View view;
    final Object value;
    final Binding binding;

    PropertyApplyTask(ViewTracker owner, Binding binding, View view, Object value) {
        this.owner = owner;
        this.binding = binding;
        this.view = view;
        this.value = value;
    }

    @Override
    public void run() {
        binding.apply(view, value);
    }
}
