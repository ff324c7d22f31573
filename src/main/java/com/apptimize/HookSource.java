/*
 * Registers itself with the Application in its constructor and fans each activity lifecycle
 * callback out to every ActivityListener, in the order they were added. Fragment listeners are not
 * called directly. When an activity is created, each one is registered on that activity's
 * FragmentManager before the activity listeners hear of the creation. Both lists are
 * copy-on-write, so listeners can be added from any thread while a callback iterates over the list
 * as it stood when the loop began. A fragment listener added after an activity was created is
 * never registered on that activity.
 */
package com.apptimize;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the app's activity and fragment lifecycle events on to the SDK's listeners.
 */
public class HookSource implements Application.ActivityLifecycleCallbacks {
    private final List<ActivityListener> listeners = new CopyOnWriteArrayList<ActivityListener>();
    private final List<ListenerCallback> fragmentListeners = new CopyOnWriteArrayList<ListenerCallback>();

    /**
     * Events start flowing as soon as the object exists; those arriving before any listener is
     * added reach no one.
     */
    public HookSource(Application application) {
        application.registerActivityLifecycleCallbacks(this);
    }

    public void addListener(ActivityListener listener) {
        listeners.add(listener);
    }

    public void addListener(ListenerCallback listener) {
        fragmentListeners.add(listener);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // The true flag registers the callbacks for nested child fragments as well as the
        // activity's own.
        for (ListenerCallback listener : fragmentListeners) {
            activity.getFragmentManager().registerFragmentLifecycleCallbacks(listener, true);
        }
        for (ActivityListener listener : listeners) {
            listener.onActivityCreated(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        for (ActivityListener listener : listeners) {
            listener.onActivityStarted(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        for (ActivityListener listener : listeners) {
            listener.onActivityResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (ActivityListener listener : listeners) {
            listener.onActivityPaused(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        for (ActivityListener listener : listeners) {
            listener.onActivityStopped(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // The Bundle is not passed on; listeners only get the activity.
        for (ActivityListener listener : listeners) {
            listener.onActivitySaveInstanceState(activity);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        for (ActivityListener listener : listeners) {
            listener.onActivityDestroyed(activity);
        }
    }
}
