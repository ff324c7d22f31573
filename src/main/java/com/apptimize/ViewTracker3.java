/*
 * Coordinates tracking of activities, views and other objects. The constructor wires a dispatcher,
 * a registry, an action recorder, a TrackingContext and an ActivityTracker, then registers
 * callbacks with the hook source, the reporting channel and the session. Three KeyedValueCache
 * instances, keyed by Activity, ValueHolder and arbitrary object, each hold trackers and hook
 * lists that the get methods create on first request. Most accessors call verifyThread and must
 * run on the scheduler's thread, while lifecycle callbacks hand their work to the scheduler
 * through post or enqueue. Hook lists are added to the session's pending items when objects are
 * removed or released, and withdrawn when activities, objects or views pause or go away.
 */
package com.apptimize;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates and caches view trackers and hook lists for activities, views and
 * other tracked objects, and passes configuration changes on to them.
 */
public class ViewTracker3 {
    static final String logTag = ViewTracker3.class.getSimpleName();
    // Encoded lookup keys and log messages
    private static final String[] texts = {
            decode(""), decode(""), decode(""), decode(""), decode(""), decode("")
    };
    /**
     * Built with true like objectCache, while viewCache uses false.
     */
    private final KeyedValueCache<Activity> activityCache = new KeyedValueCache<>(true);
    final KeyedValueCache<Object> objectCache = new KeyedValueCache<>(true);
    KeyedValueCache<ValueHolder> viewCache = new KeyedValueCache<>(false);
    /**
     * A WeakHashMap, so an entry disappears once its object is otherwise unreachable. The value is
     * the object's tracked status at the time it was recorded.
     */
    final Map<Object, Boolean> visibilityMap = new WeakHashMap<>();
    /**
     * Created lazily by getRemoteHandler and reused after that.
     */
    private RemoteHandlerImpl remoteHandler = null;
    /**
     * The current change set, passed to every newly created tracker and pushed to trackers in
     * initialize.
     */
    ViewChangeSet changes = ViewChangeSet.createDefault();
    final SessionState session;
    final ActivityTracker2 scheduler;
    ImageLoader2 imageLoader;
    private ViewRegistry registry;
    private ActivityDispatcher dispatcher;
    final ActivityTracker activityTracker;
    private final ActionRecorder actionRecorder;
    final TrackingContext trackingContext;
    /**
     * When true, only activities that AppUtils reports as explicitly enabled are tracked.
     */
    final boolean restricted;
    public static int instanceCount;

    /**
     * Same per-character XOR as the other decoders, with this class's own five masks.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 34;
                    break;
                case 1:
                    mask = 32;
                    break;
                case 2:
                    mask = 77;
                    break;
                case 3:
                    mask = 126;
                    break;
                default:
                    mask = 78;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }

    private static void initModules(
            ViewRegistry registry,
            ImageLoader2 imageLoader) {

        // Registers handlers into the registry after it has received the tracking context in the
        // constructor.
        CoreHandlers.register(registry, imageLoader.getResources(), imageLoader);
    }

    /**
     * The order matters: the registry gets its context before modules are registered, and
     * activityTracker is assigned before it is handed to the image loader. A null hookSource or
     * channel just skips that registration.
     */
    public ViewTracker3(ClassLoader classLoader, HookSource hookSource, ReportingChannel channel,
            LifecycleController controller, SessionState session,
            ActivityTracker2 scheduler, ImageLoader2 imageLoader, boolean isRestricted) {
        int count = instanceCount;
        this.scheduler = scheduler;
        this.imageLoader = imageLoader;
        this.session = session;
        this.dispatcher = new ActivityDispatcher(scheduler, controller);
        this.dispatcher.setListener(new ViewStateListener(this));
        this.registry = new ViewRegistry();
        this.actionRecorder = new ActionRecorder(this);
        this.trackingContext = new TrackingContext(classLoader, registry, scheduler, actionRecorder, controller);
        this.restricted = isRestricted;
        registry.setContext(trackingContext);

        // Set up modules
        initModules(registry, imageLoader);

        this.activityTracker = new ActivityTracker(this, channel, controller.getDispatcher(), scheduler);

        // Register hook listener
        if (hookSource != null) {
            hookSource.addListener(new HookCallback(this));
        }

        // Register remote handler
        if (channel != null) {
            // This call creates the remote handler, because getRemoteHandler builds it lazily.
            channel.setRemoteHandler(this.getRemoteHandler());
        }

        // Register the activity tracker with the image loader
        imageLoader.setActivityTracker(this.activityTracker);

        // A refresh is queued only if experiments are already known. It passes false here, whereas
        // reset passes true after flushing the scheduler.
        if (session.getCurrentExperiments() != null) {
            scheduleRefresh(false);
        }

        session.addSourceListener(new SessionListener(this));

        // The second hook listener and the entry listener are added only when ReflectionGuard
        // reports availability.
        if (ReflectionGuard.isAvailable()) {
            // Register hook listener
            if (hookSource != null) {
                hookSource.addListener(new ListenerCallback(this));
            }

            // Register report listener
            this.trackingContext.addListener(new EntryListener(this));
        }
        if (count != 0) {
            Counter.count++;
        }
    }

    final void scheduleRefresh(boolean clean) {
        // Queues the refresh on the scheduler instead of applying changes on the calling thread.
        scheduler.schedule(new ApplyChangesTask(this, clean));
    }


    /**
     * Returns an empty array for an untracked activity. Otherwise the activity's state comes
     * first, created if needed, followed by the cached view trackers.
     */
    public JSONArray getViewData(Activity activity) throws JSONException {
        int count = instanceCount;
        scheduler.verifyActivity(activity);
        scheduler.verifyThread();

        JSONArray elements = new JSONArray();

        if (this.isTracked(activity)) {
            elements.put(this.getActivityState(activity).toJson());

            for (ViewTracker2 tracker : viewCache.values()) {
                elements.put(tracker.toJson());
                if (count != 0) {
                    break;
                }
            }
        }
        return elements;
    }

    /**
     * Returns the cached tracker when present. Otherwise it builds one from the current change set
     * and caches it under the activity.
     */
    final ViewTracker2 getActivityState(Activity activity) {
        scheduler.verifyActivity(activity);
        scheduler.verifyThread();

        ViewTracker2 tracker = activityCache.getValue(activity);
        if (tracker != null) {
            return tracker;
        }

        tracker = ViewTracker2.forActivity(activity, changes, trackingContext);
        activityCache.putValue(activity, tracker);
        return tracker;
    }

    /**
     * Keyed by holder alone, so activity and view only matter on first creation. A later call with
     * a different view returns the earlier tracker.
     */
    final ViewTracker2 getViewTracker(Activity activity, ValueHolder holder, View view) {
        scheduler.verifyThread();

        ViewTracker2 tracker = viewCache.getValue(holder);
        if (tracker != null) {
            return tracker;
        }

        tracker = ViewTracker2.forView(holder, activity, view, changes, trackingContext);
        viewCache.putValue(holder, tracker);
        return tracker;
    }

    /**
     * As with views, the view and containerId are used only when the tracker is first created for
     * this object.
     */
    final ViewTracker2 getObjectTracker(Object value, View view, Integer containerId) {
        scheduler.verifyThread();

        ViewTracker2 tracker = objectCache.getValue(value);
        if (tracker != null) {
            return tracker;
        }

        tracker = ViewTracker2.forObject(value, view, containerId, changes, trackingContext);
        objectCache.putValue(value, tracker);
        return tracker;
    }

    /**
     * Hook lists share the caches with trackers but use the separate getList and putList slots. An
     * activity's list starts with one AttributeMap built from a fixed key and the activity class,
     * with a null third argument.
     */
    final List<AttributeMap> getActivityHooks(Activity activity) {
        scheduler.verifyActivity(activity);
        scheduler.verifyThread();

        List<AttributeMap> hooks = activityCache.getList(activity);
        if (hooks != null) {
            return hooks;
        }

        AttributeMap map = AttributeMaps.create(
                texts[5],
                activity.getClass(),
                null);
        List<AttributeMap> maps = new HookList(map);
        activityCache.putList(activity, maps);
        return maps;
    }

    final List<AttributeMap> getViewHooks(Activity activity, ValueHolder holder) {
        scheduler.verifyThread();

        List<AttributeMap> hooks = viewCache.getList(holder);
        if (hooks != null) {
            return hooks;
        }

        // holder.getValue must be non-null here, or getClass throws. The map also records the
        // activity's class.
        AttributeMap map = AttributeMaps.create(
                texts[4],
                holder.getValue().getClass(),
                activity.getClass());
        List<AttributeMap> maps = new HookList(map);
        viewCache.putList(holder, maps);
        return maps;
    }

    /**
     * Unlike the activity and view variants, this one passes containerId as a fourth argument.
     */
    final List<AttributeMap> getObjectHooks(Object value, Integer containerId) {
        scheduler.verifyThread();

        List<AttributeMap> hooks = objectCache.getList(value);
        if (hooks != null) {
            return hooks;
        }

        AttributeMap map = AttributeMaps.create(
                texts[0],
                value.getClass(),
                null,
                containerId);
        List<AttributeMap> maps = new HookList(map);
        objectCache.putList(value, maps);
        return maps;
    }

    public List<Object> getViewObjects() {
        int count = instanceCount;
        // Collects the values inside the view cache's holder keys, not the trackers.
        List<Object> views = new ArrayList<>();
        Iterator<ValueHolder> iter = viewCache.keys().iterator();
        while (iter.hasNext()) {
            views.add(iter.next().getValue());
            if (count != 0) {
                break;
            }
        }
        return views;
    }

    /**
     * Returns a new list with activity, then view, then object trackers, so the caller may modify
     * it.
     */
    final List<ViewTracker2> getAllTrackers() {
        List<ViewTracker2> trackers = new ArrayList<>();
        trackers.addAll(activityCache.values());
        trackers.addAll(viewCache.values());
        trackers.addAll(objectCache.values());
        return trackers;
    }

    final void reset() {
        // The scheduler is flushed first, and then a refresh with clean set to true is queued.
        this.scheduler.flush();
        scheduleRefresh(true);
    }

    final void notifyChanged() {
        // Queued through enqueue rather than post.
        scheduler.enqueue(new OwnerFlushTask(this));
    }

    /**
     * optString does not throw when the name key is missing. getJSONArray does throw if the flags
     * key is absent or not an array; in that case the style step is logged and skipped, but the
     * refresh still runs.
     */
    final void applyConfig(Activity activity, JSONObject config) {
        scheduler.verifyActivity(activity);
        scheduler.verifyThread();

        activityTracker.setName(config.optString(texts[2]));

        try {
            List<ConfigFlags> configFlags = ConfigFlags.fromJsonArray(config.getJSONArray(texts[1]));
            // The style version is read now and handed to the task, so the task gets the version
            // that was current when the config arrived.
            Integer styleVersion = this.changes.getStyleVersion();
            this.imageLoader.apply(configFlags, new StyleApplyTask(this, styleVersion, configFlags));
        } catch (JSONException exc) {
            Logger.logReleaseInfoThrowable(logTag, texts[3], exc);
        }

        activityTracker.refresh();
    }

    final void updateConfig(JSONObject diffs) {
        // Delegates directly, with no thread or activity check.
        activityTracker.applyDiffs(diffs);
    }

    final void initialize(ViewTracker2 tracker, View view) {
        scheduler.verifyThread();

        // Get a view tree
        ViewTreeObserver observer = view.getViewTreeObserver();
        if (observer != null) {
            observer.addOnGlobalLayoutListener(new LayoutListener(this));
            observer.addOnScrollChangedListener(new ScrollListener(this));
        }

        // Push the current changes to the view tracker, if there is one
        if (tracker != null) {
            // The tracker may be null; the screen refresh below runs either way.
            tracker.updateConfig(changes);
        }

        activityTracker.refresh();
    }

    final void refreshScreen() {
        activityTracker.refresh();
    }

    final void onActivityResumed(Activity activity) {
        // The current activity is set synchronously, and the tracking callback is posted to run
        // later.
        scheduler.setCurrentActivity(activity);
        scheduler.post(new ActivityTrackingCallback(this));
    }

    final void onActivityPaused(Activity activity) {
        // Only withdraws a hook list that already exists; it never creates one.
        List<AttributeMap> items = activityCache.getList(activity);
        if (items != null) {
            session.removePendingItems(items);
        }
    }

    final void onActivityDestroyed(Activity activity) {
        scheduler.removeActivity(activity);
    }

    final void recordVisibility(Object object, Activity activity) {
        // Stores the status at this moment; later changes to the activity's enablement are not
        // reflected.
        visibilityMap.put(object, this.isTracked(activity));
    }

    final void onObjectRemoved(Object object) {
        List<AttributeMap> items = objectCache.getList(object);
        if (items != null) {
            // Object removal adds the existing hook list to the session's pending items, while
            // pausing an object withdraws it.
            session.addPendingItems(items);
        }
    }

    final void onObjectAdded(Object object, View view, Integer containerId) {
        scheduler.enqueue(new FragmentLoadTask(this, object, view, containerId));
    }

    final void onObjectPaused(Object object) {
        List<AttributeMap> items = objectCache.getList(object);
        if (items != null) {
            session.removePendingItems(items);
        }
    }

    final void onViewAdded(ValueHolder holder, View view) {
        // The tracker for the new view is set up by the posted task, not on this call.
        scheduler.post(new ViewAddedTask(this, holder, view));
    }

    final void onViewRemoved(ValueHolder holder) {
        List<AttributeMap> items = viewCache.getList(holder);
        if (items != null) {
            session.removePendingItems(items);
        }

        // Pending items are withdrawn synchronously before the holder's task is posted.
        scheduler.post(new PopupDismissListener(this, holder));
    }

    final void releaseObject(Object object, Integer containerId) {
        // Unlike onObjectRemoved, getObjectHooks creates the list if absent, so something is
        // always added.
        session.addPendingItems(getObjectHooks(object, containerId));
    }

    final boolean isTracked(Activity activity) {
        // When unrestricted, every activity counts as tracked.
        return !this.restricted || AppUtils.isExplicitlyEnabled(activity);
    }

    public EventSink2 getRemoteHandler() {
        if (this.remoteHandler == null) {
            this.remoteHandler = new RemoteHandlerImpl(this);
        }

        return this.remoteHandler;
    }
}
