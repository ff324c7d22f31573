/*
 * Holds the view registry, activity tracker and action recorder shared by view trackers, and
 * builds one started ViewTracker per view through createHandler. Adapter views are also registered
 * with the AdapterViewTracker that the constructor builds around this context and the lifecycle
 * controller.
 */
package com.apptimize;

import android.view.View;
import android.widget.AdapterView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Shared context of the view trackers: builds a tracker node for each view.
 */
public class TrackingContext {
    private final ViewRegistry viewRegistry;
    private final ActivityTracker2 activityTracker;
    private final ActionRecorder actionRecorder;
    private final AdapterViewTracker adapterTracker;
    /**
     * A copy-on-write list, so adding a listener never disturbs a traversal of the list already in
     * progress.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();

    public TrackingContext(ClassLoader classLoader, ViewRegistry viewRegistry, ActivityTracker2 activityTracker,
            ActionRecorder actionRecorder, LifecycleController controller) {
        this.viewRegistry = viewRegistry;
        this.activityTracker = activityTracker;
        this.actionRecorder = actionRecorder;
        this.adapterTracker = new AdapterViewTracker(this, controller);
    }

    public ViewRegistry getViewRegistry() {
        return viewRegistry;
    }

    public ActivityTracker2 getActivityTracker() {
        return activityTracker;
    }

    public ActionRecorder getActionRecorder() {
        return actionRecorder;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    /**
     * Only a null view is rejected; every non-null view counts as trackable.
     */
    public boolean isTrackable(View view) {
        return view != null;
    }

    public Presenter createHandler(View view, Reportable scope, Integer position) {
        ViewTracker handler = new ViewTracker(view, scope, position, this);
        // The tracker is started before any adapter registration, so the adapter tracker only ever
        // receives a running tracker.
        handler.start();
        // Only AdapterView instances get this extra registration, which links the view to its
        // handler in the adapter tracker.
        if (view instanceof AdapterView) {
            adapterTracker.registerListener((AdapterView) view, handler);
        }
        return handler;
    }
}
