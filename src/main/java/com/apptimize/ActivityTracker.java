/*
 * Capture goes in hops: refresh, only while the channel is connected, posts a callback that
 * ActivityTracker2 holds until an activity is current, and activityResumed posts an
 * ActivityAccessTask on the main handler. captureScreen reads the hierarchy and draws the root
 * view into a bitmap, then passes both to the serial pool in a ViewHierarchyCaptureTask, and
 * sendScreen compresses the bitmap and sends one "screen" message. The tracked activity and the
 * compressor are shared state guarded by this object's lock, and a newly tracked activity gets a
 * fresh compressor.
 */
package com.apptimize;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Base64;
import android.view.View;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Captures the current screen for the editor: its view hierarchy and a JPEG of it (or of the
 * region that changed since the last one), and sends both over the ReportingChannel.
 */
public class ActivityTracker {
    private static final String logTag = ActivityTracker.class.getSimpleName();

    final ViewTracker3 owner;
    private final ReportingChannel channel;
    private final SchedulerFactory dispatcher;
    private final ActivityTracker2 scheduler;
    /**
     * Weak, so the tracker never keeps a finished activity alive; empty at first, so captureScreen
     * ignores every activity until one is tracked.
     */
    private WeakReference<Activity> tracked = new WeakReference<Activity>(null);
    private BitmapCompressor compressor = new BitmapCompressor();
    /**
     * Volatile so that sendScreen, running on the serial pool, sees the latest name and diff
     * setting.
     */
    private volatile String name = "";
    private volatile boolean sendDiffs;

    public ActivityTracker(ViewTracker3 owner, ReportingChannel channel, SchedulerFactory dispatcher,
            ActivityTracker2 scheduler) {
        this.owner = owner;
        this.channel = channel;
        this.dispatcher = dispatcher;
        this.scheduler = scheduler;
    }

    void setName(String name) {
        this.name = name;
    }

    /**
     * Whether the editor takes only the changed region of a screen after the first full one.
     */
    void applyDiffs(JSONObject diffs) {
        // optBoolean gives false when the key is absent, so full images are the default.
        sendDiffs = diffs.optBoolean("diffs");
    }

    /**
     * Captures the current screen again, if the editor is connected.
     */
    void refresh() {
        // Without a connected editor nothing is queued at all.
        if (channel == null || !channel.isConnected()) {
            return;
        }
        scheduler.post(new ActivityResumeListener(this));
    }

    void onScrollChanged() {
        refresh();
    }

    /**
     * Captures once the work already queued on the scheduler has run.
     */
    void notifyChanged() {
        new SchedulerPostTask(this, scheduler).run();
    }

    /**
     * Synchronized with the block in sendScreen, so the compressor is never swapped while a bitmap
     * is being compressed.
     */
    synchronized void activityCreated(Activity activity) {
        tracked = new WeakReference<Activity>(activity);
        compressor = new BitmapCompressor();
    }

    void activityResumed(Activity activity) {
        // Resuming the tracked activity keeps its compressor state; a different activity is
        // tracked anew with a fresh compressor.
        if (tracked.get() != activity) {
            activityCreated(activity);
        }
        ActivityTracker2.handler.post(new ActivityAccessTask(this, activity));
    }

    static void captureScreen(ActivityTracker tracker, Activity activity) {
        // Drops a stale capture when another activity has been tracked since it was posted or the
        // reference was cleared.
        if (tracker.tracked.get() != activity) {
            return;
        }
        View root = ViewHelper.fromActivity(activity);
        // A root that is not laid out yet has zero size and nothing can be drawn, so the capture
        // is skipped until a later pass.
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            return;
        }
        try {
            JSONArray hierarchy = tracker.owner.getViewData(activity);
            Bitmap bitmap = BitmapCreator.createBitmap(activity.getResources().getDisplayMetrics(),
                    root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            // Drawing happens on the calling thread; only compression and sending move to the
            // single serial pool, so screens are sent in the order they were drawn.
            root.draw(new Canvas(bitmap));
            tracker.dispatcher.execute(ThreadPools.serial,
                    new ViewHierarchyCaptureTask(tracker, activity, bitmap, hierarchy));
        } catch (JSONException e) {
            Logger.logWarningThrowable(logTag, activity.getClass().getName(), e);
        } catch (IllegalStateException e) {
            Logger.logDebugThrowable(logTag, activity.getClass().getName(), e);
        }
    }

    static void sendScreen(ActivityTracker tracker, Activity activity, Bitmap bitmap, JSONArray hierarchy,
            boolean lowQuality) {
        ScreenCaptureState state;
        synchronized (tracker) {
            // With diffs on, the compressor is asked for the changed region, otherwise for a full
            // upload image; when it yields null the message still goes out with names and
            // hierarchy but no image fields.
            state = tracker.sendDiffs ? tracker.compressor.compressDetected(bitmap)
                    : tracker.compressor.compressForUpload(bitmap, lowQuality);
        }
        try {
            JSONObject screen = new JSONObject();
            screen.put("type", "screen");
            screen.put("name", tracker.name);
            screen.put("activity", activity.getClass().getName());
            screen.put("hierarchy", hierarchy);
            if (state != null) {
                screen.put("full", state.fullScreen);
                screen.put("scale", state.scale);
                screen.put("left", state.bounds.left);
                screen.put("top", state.bounds.top);
                screen.put("right", state.bounds.right);
                screen.put("bottom", state.bounds.bottom);
                // NO_WRAP keeps the Base64 text on one line with no inserted newlines.
                screen.put("jpeg", Base64.encodeToString(state.imageBytes.toByteArray(), Base64.NO_WRAP));
            }
            tracker.channel.sendMessage(screen);
        } catch (JSONException e) {
            Logger.logWarningThrowable(logTag, activity.getClass().getName(), e);
        }
    }
}
