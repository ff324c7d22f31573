/*
 * Updates tracking for a loaded fragment. It first drops the fragment from the tracker's object
 * cache. If the tracker is unrestricted, or the fragment is marked visible, an object tracker is
 * initialized for the fragment's root view. Otherwise the fragment is released and the root is
 * initialized with no tracker.
 */
package com.apptimize;

import android.view.View;

class FragmentLoadTask extends Task {
    final Object fragment;
    final View root;
    final ViewTracker3 tracker;
    final Integer pageAdapterPosition;

    FragmentLoadTask(ViewTracker3 tracker, Object fragment, View root, Integer pageAdapterPosition) {
        this.tracker = tracker;
        this.fragment = fragment;
        this.root = root;
        this.pageAdapterPosition = pageAdapterPosition;
    }

    @Override
    public void run() {
        this.tracker.objectCache.remove(this.fragment);
        // A missing visibility entry counts as not visible. An unknown fragment is therefore
        // tracked only when the tracker is unrestricted.
        Boolean visible = this.tracker.visibilityMap.get(this.fragment);
        if (!this.tracker.restricted || (visible != null && visible.booleanValue())) {
            this.tracker.initialize(this.tracker.getObjectTracker(this.fragment, this.root, this.pageAdapterPosition), this.root);
            if (ViewTracker3.instanceCount == 0) {
                return;
            }
        }
        this.tracker.releaseObject(this.fragment, this.pageAdapterPosition);
        this.tracker.initialize(null, this.root);
    }
}
