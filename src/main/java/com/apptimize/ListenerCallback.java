/*
 * Forwards fragment lifecycle events to a ViewTracker3. Attachment records the fragment with its
 * host activity, a created view is added together with the fragment's id, and pausing and view
 * destruction report the fragment as paused or removed. The callbacks arrive only after the object
 * is registered with a FragmentManager.
 */
package com.apptimize;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

class ListenerCallback extends FragmentManager.FragmentLifecycleCallbacks {
    final ViewTracker3 tracker;

    ListenerCallback(ViewTracker3 tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onFragmentAttached(FragmentManager fm, Fragment fragment, Context context) {
        tracker.recordVisibility(fragment, fragment.getActivity());
    }

    @Override
    public void onFragmentViewCreated(FragmentManager fm, Fragment fragment, View view, Bundle state) {
        tracker.onObjectAdded(fragment, view, fragment.getId());
    }

    @Override
    public void onFragmentPaused(FragmentManager fm, Fragment fragment) {
        tracker.onObjectPaused(fragment);
    }

    @Override
    public void onFragmentViewDestroyed(FragmentManager fm, Fragment fragment) {
        tracker.onObjectRemoved(fragment);
    }
}
