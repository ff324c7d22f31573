package com.apptimize;

import android.view.View;

class PropertyApplyTask extends Task {
    final ViewTracker owner;
    final View view;
    final Object value;
    final Binding runnableProperty;

    PropertyApplyTask(ViewTracker paramViewTracker, Binding paramPropertyApplier, View paramView, Object paramObject) {
        this.owner = paramViewTracker;
        this.runnableProperty = paramPropertyApplier;
        this.view = paramView;
        this.value = paramObject;
    }

    @Override
    public void run() {
        runnableProperty.apply(view, value);
    }
}
