/*
 * Tracks one Android view within a tree of presenters. It resolves the change set for its view
 * from the parent scope's changes and this view's descriptor, then passes the update on to its
 * child trackers and records each entity's type. It posts layout, apply and clear tasks through
 * the activity tracker. Children are rebuilt from the view's trackable children on start and
 * reset, and reset collects the new tree's nodes so that old children left outside it restore
 * their stored values. The view is held weakly, so most view-dependent steps become no-ops or
 * return empty results once it is collected. The tree also serializes to JSON, with stored
 * original values merged into each attribute.
 */
package com.apptimize;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewTracker implements Presenter
{
    static final String logTag = ViewTracker.class.getSimpleName();

    private Reportable scope;
    private final TrackingContext context;
    private List<Presenter> children;
    private List<TypedEntity> actions = new ArrayList<>();
    /**
     * Held weakly so the tracker does not keep a detached view alive; each method reads it once
     * and bails out when it is null.
     */
    private final WeakReference<View> viewRef;
    private Integer position;
    /**
     * Starts empty, so a first resolution that also yields nothing is skipped entirely by
     * applyChanges.
     */
    ViewChangeSet changes;
    private Integer version = null;
    final ViewRegistry viewRegistry;
    private final ActivityTracker2 scheduler;
    private final ActionRecorder recorder;
    /**
     * Once set, attach keeps the existing scope and position, and refreshChildren skips this node
     * unless it is called with reset true.
     */
    private boolean locked = false;
    /**
     * True while applyValues is posting tasks; bindMethod ignores every call in that window.
     */
    boolean updating = false;
    /**
     * Bindings whose bindMethod call is still on the stack, so a re-entrant call for the same
     * binding returns at once.
     */
    private Set<Binding<?, ?, ?>> bindingsInProgress = new HashSet<>();
    /**
     * Original property values keyed by binding. The map is handed to ViewPropertyRequest during
     * resolution and read back by bindValues, applyValues and clearValue.
     */
    Map<Binding<?, ?, ?>, Object> originals;

    public ViewTracker(View view, Reportable scope, Integer position, TrackingContext context)
    {
        this.viewRef = new WeakReference<>(view);
        this.scope = scope;
        this.position = position;
        this.originals = new HashMap<>();
        this.context = context;
        this.viewRegistry = context.getViewRegistry();
        this.scheduler = context.getActivityTracker();
        this.recorder = context.getActionRecorder();
        this.children = new ArrayList<>();
        this.changes = ViewChangeSet.empty();
    }

    @Override
    public void start()
    {
        // Changes are applied while children is still empty, so this first pass updates no
        // children; the trackers built next start from a freshly built list.
        updateChanges();
        children = buildChildren();
    }

    @Override
    public void attach(Reportable scope, Integer position)
    {
        // A locked tracker keeps its original placement, but its changes are still recomputed
        // against the current scope.
        if (!locked)
        {
            this.scope = scope;
            this.position = position;
        }
        updateChanges();
    }

    @Override
    public void lock()
    {
        locked = true;
    }

    private ViewChangeSet createChanges()
    {
        View view = viewRef.get();

        if (view == null)
        {
            return ViewChangeSet.empty();
        }

        // The lookup key is this view's descriptor, its class plus position, matched against the
        // change set held by the scope.
        return scope.getChanges().resolve(describe(view), new ViewPropertyRequest(viewRegistry, view, originals));
    }

    @Override
    public void updateChanges()
    {
        applyChanges(createChanges());
    }

    private void applyChanges(ViewChangeSet newChanges)
    {
        // When both the old and the new sets are empty, the method skips logging, child updates
        // and the layout post, so repeated attaches of an unaffected view cost nothing.
        if (changes.isEmpty() && newChanges.isEmpty())
        {
            return;
        }

        Analytics.logValueWithStack(strings[16] + position + strings[15] + changes.getEntities().size(), viewRef.get());

        // Assigned before the children update, so any child that reads this tracker's getChanges
        // sees the new set.
        this.changes = newChanges;

        for (Presenter child : children)
        {
            child.updateChanges();
        }

        for (TypedEntity entity : changes.getEntities())
        {
            Analytics.logValue(strings[17], entity);

            recorder.record(entity.getType());
        }

        this.actions = changes.getActions();

        scheduleLayoutUpdate();

        this.version = newChanges.getVersion();
    }

    @Override
    public JSONObject toJson() throws JSONException
    {
        return buildJson();
    }

    private static final String[] strings;
    static
    {
        String[] encoded = {
            "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", ""
        };
        strings = new String[encoded.length];
        for (int i = 0; i < encoded.length; ++i)
        {
            strings[i] = decode(encoded[i]);
        }
    }

    // XOR-decodes one entry of the string table with a five-value rolling key
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; ++i)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 110;
                    break;
                case 1:
                    key = 42;
                    break;
                case 2:
                    key = 64;
                    break;
                case 3:
                    key = 8;
                    break;
                default:
                    key = 79;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    protected List<Presenter> buildChildren()
    {
        List<Presenter> children = new ArrayList<>();
        View view = viewRef.get();

        if (view == null)
        {
            return children;
        }

        if (view instanceof ViewGroup)
        {
            ViewGroup vg = (ViewGroup)view;
            // Each trackable child receives its index among all children, untrackable ones
            // included. For example, if child 0 is skipped, the tracker for child 1 still gets
            // position 1, matching getChildAt.
            for (int i = 0, n = vg.getChildCount(); i < n; ++i)
            {
                View child = vg.getChildAt(i);
                if (context.isTrackable(child))
                {
                    Presenter next = context.createHandler(child, this, i);
                    children.add(next);
                }
            }
        }

        return children;
    }

    @Override
    public void reset()
    {
        List<Presenter> old = children;

        // The children list is replaced first so that collectNodes below walks only the rebuilt
        // tree.
        children = buildChildren();

        Set<Reportable> registry = new HashSet<>();

        collectNodes(registry);

        // Old children that are absent from the new tree's node set clear their values; ones that
        // were kept are left alone.
        for (Presenter child : old)
        {
            child.refreshChildren(false, registry);
        }
    }

    @Override
    public void collectNodes(Set<Reportable> out)
    {
        for (Presenter child : children)
        {
            out.add(child);
            child.collectNodes(out);
        }
    }

    private JSONObject buildJson() throws JSONException
    {
        // Called before the null check, so the scheduler is notified even when the view has been
        // collected.
        scheduler.beforeSerialize();

        View view = viewRef.get();

        if (view == null)
        {
            return new JSONObject();
        }

        JSONObject node = buildViewJson(view);
        JSONArray childJson = new JSONArray();
        JSONArray attributes = viewRegistry.serializeView(view);

        // Runs after serializeView and before the children are serialized, so every attribute of
        // this node carries its value before the tree is assembled.
        bindValues(view, attributes);

        if (attributes.length() == 0)
        {
            Logger.logReleaseVerbose(logTag, strings[2] + view.getClass().getName());
        }

        for (Presenter child : children)
        {
            childJson.put(child.toJson());
        }

        node.put(strings[1], childJson);
        node.put(strings[0], attributes);

        return node;
    }

    private void bindValues(View view, JSONArray attributes) throws JSONException
    {
        for (int i = 0; i < attributes.length(); ++i)
        {
            JSONObject attr = attributes.getJSONObject(i);

            Binding<?, ?, ?> binding = viewRegistry.findProperty(view, attr.getString(strings[24]));

            Object value;

            // A stored original wins over the value serialized from the view, which may already
            // reflect an applied change.
            if (originals.containsKey(binding))
            {
                value = originals.get(binding);
            }
            else
            {
                value = attr.get(strings[26]);
            }

            attr.put(strings[25], value);
        }
    }

    @Override
    public ViewChangeSet getChanges()
    {
        return changes;
    }

    @Override
    public List<AttributeMap> getDescriptors()
    {
        View view = viewRef.get();

        if (view == null)
        {
            return new ArrayList<>();
        }

        // The scope's descriptor list gets this view's descriptor appended, so the result
        // describes the path down to this view.
        List<AttributeMap> attributes = scope.getDescriptors();

        attributes.add(describe(view));

        return attributes;
    }

    protected AttributeMap describe(View view)
    {
        return MapUtils2.create(view.getClass(), strings[14], position);
    }

    private JSONObject buildViewJson(View view) throws JSONException
    {
        Point viewOffset = FeatureFlags.getScreenOffset(view);
        JSONObject node = new JSONObject();

        if (BuildFlags2.debugViews)
        {
            node.put(strings[13], JSONObject.quote(view.toString()));
        }

        // Left and top are shifted by the screen offset, so coordinates are reported in screen
        // space rather than relative to the parent.
        node.put(strings[4], view.getLeft() + viewOffset.x);
        node.put(strings[5], view.getClass().getName());
        node.put(strings[9], AttributeMap.toJsonArray(getDescriptors()));
        node.put(strings[12], listClickableEvents(view));
        node.put(strings[8], buildExtrasJson(view));
        node.put(strings[7], view.getWidth());
        node.put(strings[11], view.getTop() + viewOffset.y);
        node.put(strings[10], view.getHeight());
        node.put(strings[3], FeatureFlags.getViewState(view));

        if (view instanceof ViewGroup)
        {
            ViewGroup vg = (ViewGroup)view;
            node.put(strings[6], ViewGroupInfo.describe(vg));
        }

        return node;
    }

    private JSONObject buildExtrasJson(View view) throws JSONException
    {
        return new ScrollPositionJson(this, view);
    }

    protected JSONArray listClickableEvents(View view)
    {
        JSONArray array = new JSONArray();

        if (view.isClickable())
        {
            array.put(strings[20]);
        }

        return array;
    }

    @Override
    public void refreshChildren(boolean reset, Set<Reportable> registry)
    {
        if (!locked || reset)
        {
            // Values are cleared only for nodes no longer reachable in the rebuilt tree.
            if (!registry.contains(this))
            {
                clearValues();
            }

            for (Presenter observer : children)
            {
                // Descendants are always called with reset false, so a locked descendant stops the
                // recursion at that node.
                observer.refreshChildren(false, registry);
            }
        }
    }

    private void clearValues()
    {
        // With an empty exclusion set, every stored original is compared and, where it differs,
        // re-applied.
        applyValues(Collections.<Binding>emptySet());
    }

    final void applyValues(Collection<Binding> exclude)
    {
        scheduler.beforeApply();

        View view = viewRef.get();

        if (view == null)
        {
            return;
        }

        // The previous flag is saved and restored in finally, so a nested call does not clear the
        // flag set by an outer one.
        boolean wasUpdating = updating;

        updating = true;

        try
        {
            if (!originals.isEmpty())
            {
                for (Map.Entry<Binding<?, ?, ?>, Object> entry : originals.entrySet())
                {
                    Binding<?, ?, ?> binding = entry.getKey();

                    if (exclude.contains(binding))
                    {
                        continue;
                    }

                    // re-applied unless the current value is known to match
                    boolean differs = true;

                    // If reading the current value throws, differs stays true and the original is
                    // posted anyway.
                    try
                    {
                        Object value = binding.getValue(view);

                        differs = !JsonUtils.valuesEqual(value, entry.getValue());
                    }
                    catch (ConfigException e)
                    {
                        Logger.logWarningThrowable(logTag, strings[23] + binding.getName(), e);
                    }
                    catch (JSONException e)
                    {
                        Logger.logWarningThrowable(logTag, strings[22] + binding.getName(), e);
                    }

                    if (differs)
                    {
                        // The write is posted through the scheduler rather than done here, so
                        // applying values happens in a scheduled task.
                        scheduler.postApply(view, new PropertyApplyTask(this, binding, view, entry.getValue()));
                    }
                }
            }
        } finally
        {
            updating = wasUpdating;
        }
    }

    private void clearValue(Binding<?, ?, ?> binding)
    {
        // Throws off the main thread; bindMethod reaches this method directly.
        if (!AppUtils.isMainThread())
        {
            throw new IllegalStateException(strings[21]);
        }

        // With nothing stored for this binding there is nothing to restore, so no task is posted.
        if (!originals.containsKey(binding))
        {
            // we don't have this value.
            return;
        }

        View view = viewRef.get();

        if (view == null)
        {
            return;
        }

        scheduler.post(new ClearValueTask(this, binding, view));
    }

    private void scheduleLayoutUpdate()
    {
        View view = viewRef.get();

        if (view == null)
        {
            return;
        }

        // The binding task is queued against this view's layout through the scheduler, so it does
        // not run inside applyChanges.
        scheduler.postLayout(view, new ViewBindingTask(this, view));
    }

    @Override
    public void bindMethod(Binding<?, ?, ?> binding, Method method)
    {
        // This returns early both while values are being applied and when the same binding is
        // already being processed further up the stack.
        if (updating || bindingsInProgress.contains(binding))
        {
            return;
        }

        try
        {
            bindingsInProgress.add(binding);

            // The method is registered only when the hooks build flag is on; clearing and
            // recomputing happen in either case.
            if (BuildFlags2.hooks)
            {
                MethodHookRegistry.register(binding, method);
            }

            // The stored value is cleared first, and the changes are then resolved again so the
            // binding's new state is taken into account.
            clearValue(binding);

            updateChanges();
        } finally
        {
            bindingsInProgress.remove(binding);
        }
    }

    protected WeakReference<View> viewRef()
    {
        return viewRef;
    }

    @Override
    public void flush()
    {
        // The actions come from the latest applyChanges. This records the types of those whose
        // name matches one string-table entry, and release does the same for another entry.
        for (TypedEntity action : actions)
        {
            if (action.getName().equals(strings[18]))
            {
                recorder.record(action.getType());
            }
        }
    }

    @Override
    public void release()
    {
        for (TypedEntity action : actions)
        {
            if (action.getName().equals(strings[19]))
            {
                recorder.record(action.getType());
            }
        }
    }
}
