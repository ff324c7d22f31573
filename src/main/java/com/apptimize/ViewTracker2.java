package com.apptimize;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewTracker2 implements
        Reportable
{
    private static final String logTag = ViewTracker2.class.getSimpleName();

    private AttributeMap source;
    private ViewChangeSet config;

    public final Presenter node;

    private static final String[] strings = new String[]{ ",r+Ş\u0000P", "TKhḜ", "W\u0010_:İÎ" };

    private ViewTracker2(AttributeMap sourceBase, View view, ViewChangeSet config, TrackingContext context)
    {
        context.getActivityTracker().verifyThread();
        this.source = sourceBase;
        this.config = buildConfig(config);
        this.node = context.createHandler(view, this, null);
        this.node.updateChanges();
    }

    public static ViewTracker2 forActivity(Activity activity, ViewChangeSet config, TrackingContext context)
    {
        AttributeMap source = AttributeMaps.create(strings[0], activity.getClass(), null);
        return new ViewTracker2(source, ViewHelper.fromActivity(activity), config, context);
    }

    public static ViewTracker2 forView(ValueHolder valueHolder, Activity activity, View view, ViewChangeSet config, TrackingContext context)
    {
        AttributeMap sourceBase = AttributeMaps.create(strings[1], valueHolder.getValue().getClass(), activity.getClass());
        return new ViewTracker2(sourceBase, view, config, context);
    }

    public static ViewTracker2 forObject(Object object, View view, Integer tag, ViewChangeSet config, TrackingContext context)
    {
        AttributeMap source = AttributeMaps.create(strings[2], object.getClass(), null, tag);
        ViewTracker2 tracker = new ViewTracker2(source, view, config, context);
        tracker.node.lock();
        return tracker;
    }

    private ViewChangeSet buildConfig(ViewChangeSet config)
    {
        return config.withSource(getCurrentSource(), new DefaultComparator());
    }

    /**
     * @return the current config that is being observed.
     */
    @Override
    public ViewChangeSet getChanges() {
        return config;
    }

    @Override
    public void collectNodes(Set<Reportable> observers) {
        observers.add(node);
        node.collectNodes(observers);
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return getTrackerData();
    }

    private JSONObject getTrackerData() throws JSONException {
        return node.toJson();
    }

    @Override
    public List<AttributeMap> getDescriptors()
    {
        List<AttributeMap> sources = new ArrayList();
        sources.add(getCurrentSource());
        return sources;
    }

    private AttributeMap getCurrentSource()
    {
        return this.source;
    }

    public void update(AttributeMap source, ViewChangeSet config)
    {
        this.source = source;
        updateConfig(config);
    }

    @Override
    public void refreshChildren(boolean populate, Set<Reportable> observers) {
        node.refreshChildren(populate, observers);
    }

    public void updateConfig(ViewChangeSet configuration)
    {
        this.config = buildConfig(configuration);
        this.node.updateChanges();
    }
}
