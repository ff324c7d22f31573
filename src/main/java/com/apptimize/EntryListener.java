/*
 * On an entry event, looks up a cached ViewTracker2 for the fragment. If one exists, it posts a
 * FragmentNodeTask to the tracker's scheduler and notifies the activity tracker of a change.
 */
package com.apptimize;

class EntryListener implements Listener {
    final ViewTracker3 tracker;

    @Override
    public void onEntry(final Object fragment, final int id) {
        final ViewTracker2 root = this.tracker.objectCache.getValue(fragment);

        // Fragments with no cached entry are ignored, and no change is signalled for them.
        if (root != null) {
            this.tracker.scheduler.post(
                new FragmentNodeTask(EntryListener.this, fragment, id, root)
            );

            this.tracker.activityTracker.notifyChanged();
        }
    }

    EntryListener(final ViewTracker3 tracker) {
        this.tracker = tracker;
    }
}
