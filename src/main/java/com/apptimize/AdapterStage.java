/*
 * Observer tied to one adapter: on a change or an invalidation it copies, under the owner's lock,
 * the presenters listed for that adapter in owner.listenersByAdapter, then posts one
 * AdapterRefreshTask per presenter to the owner's scheduler.
 */
package com.apptimize;

import android.database.DataSetObserver;
import android.widget.Adapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches one adapter and re-applies the changes to its views when its data changes.
 */
class AdapterStage extends DataSetObserver {
    final AdapterViewTracker owner;
    final Adapter adapter;

    AdapterStage(AdapterViewTracker owner, Adapter adapter) {
        this.owner = owner;
        this.adapter = adapter;
    }

    @Override
    public void onChanged() {
        List<Presenter> nodes;
        // Copying lets the lock go before posting; an adapter no longer in the map posts nothing.
        synchronized (owner) {
            List<Presenter> listeners = owner.listenersByAdapter.get(adapter);
            if (listeners == null) {
                return;
            }
            nodes = new ArrayList<Presenter>(listeners);
        }
        for (Presenter node : nodes) {
            owner.scheduler.post(new AdapterRefreshTask(this, node));
        }
    }

    @Override
    public void onInvalidated() {
        // An invalidation is handled exactly like a data change.
        onChanged();
    }
}
