/*
 * Stores the binding's current value of the view in the tracker's originals map.
 */
package com.apptimize;

import android.view.View;

class ClearValueTask extends Task {
    final ViewTracker tracker;
    final Binding<?, ?, ?> binding;
    final View view;

    ClearValueTask(ViewTracker tracker, Binding<?, ?, ?> binding, View view) {
        this.tracker = tracker;
        this.binding = binding;
        this.view = view;
    }

    @Override
    public void run() {
        try {
            tracker.originals.put(binding, binding.getValue(view));
        } catch (Exception e) {
            tracker.originals.remove(binding);
        }
    }
}
