package com.apptimize;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class ViewTracker2 implements
        com.apptimize.Observer
{
    private static final String logTag = ViewTracker2.class.getSimpleName();

    private AttributeMap source;
    private ViewChangeSet config;

    public final BindingHandler tracker;

    private static final String[] strings = new String[]{ ",r+Ş\u0000P", "TKhḜ", "W\u0010_:İÎ" };

    private ViewTracker2(AttributeMap sourceBase, View view, ViewChangeSet config, TrackingContext context)
    {
        context.getThreadChecker().check();
        this.source = sourceBase;
        this.config = buildConfig(config);
        this.tracker = context.createTracker(view, this, null);
        this.tracker.stop();
    }

    public static ViewTracker2 forActivity(Activity activity, ViewChangeSet config, TrackingContext context)
    {
        AttributeMap source = AttributeMapFactory.create(strings[0], activity.getClass(), null);
        return new ViewTracker2(source, ViewHelper.getRootView(activity), config, context);
    }

    public static ViewTracker2 forView(ValueHolder valueHolder, Activity activity, View view, ViewChangeSet config, TrackingContext context)
    {
        AttributeMap sourceBase = AttributeMapFactory.create(strings[1], valueHolder.getValue().getClass(), activity.getClass());
        return new ViewTracker2(sourceBase, view, config, context);
    }

    public static ViewTracker2 forObject(Object object, View view, Integer tag, ViewChangeSet config, TrackingContext context)
    {
        AttributeMap source = AttributeMapFactory.create(strings[2], object.getClass(), null, tag);
        ViewTracker2 v = new ViewTracker2(source, view, config, context);
        v.tracker.close();
        return v;
    }

    private ViewChangeSet buildConfig(ViewChangeSet p)
    {
        return p.withSource(getCurrentSource(), new DefaultComparator());
    }

    /**
     * @return the current config that is being observed.
     */
    @Override
    public ViewChangeSet getConfig() {
        return config;
    }

    @Override
    public void collectObservers(Set<Observer> observers) {
        observers.add(tracker);
        tracker.collectObservers(observers);
    }

    @Override
    public JSONObject getData() {
        return getTrackerData();
    }

    private JSONObject getTrackerData() {
        return tracker.getData();
    }

    @Override
    public List<AttributeMap> getSources()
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
    public void refreshChildren(boolean populate, Set<com.apptimize.Observer> observers) {
        tracker.refreshChildren(true, observers);
    }

    public void updateConfig(ViewChangeSet configuration)
    {
        this.config = buildConfig(configuration);
        this.tracker.stop();
    }
}
