/*
 * Collects the image URIs named by the variants of a list of ConfigFlags. When any are not yet
 * cached, it opens a numbered batch holding the missing URIs and the waiting task, and asks
 * ImageLoader to fetch each URI with that batch number. As bitmaps arrive, onBitmapLoaded stores
 * them and strikes them off their batch; when a batch empties, a BatchRunTask is posted to
 * ActivityTracker2's handler. Loaded bitmaps are handed out as new BitmapDrawables and mapped back
 * to their URI by bitmap identity, which also backs the String/Drawable conversion.
 */
package com.apptimize;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the images that the view changes need: loads them through the ImageLoader, gives them
 * out as drawables, and runs the work that waits for a batch of them.
 */
public class ImageLoader2 implements BitmapLoadedListener, DrawableProvider, Converter<String, Drawable> {
    public static int instanceCount;
    // the property keys whose values are image URIs
    private static final List<String> imageKeys = Arrays.asList("image", "background");

    /**
     * Waiting tasks by batch number; package-visible, and written in this class only by load.
     */
    final Map<Integer, List<Task>> callbacksById = new HashMap<Integer, List<Task>>();
    /**
     * URIs still to arrive for each open batch; a batch's entry is removed as soon as its set
     * empties.
     */
    private final Map<Integer, Set<URI>> missingById = new HashMap<Integer, Set<URI>>();
    /**
     * Every bitmap loaded so far, by URI; nothing in this class removes entries.
     */
    private final Map<URI, Bitmap> bitmaps = new HashMap<URI, Bitmap>();
    private final Context context;
    private final ImageLoader loader;
    private ActivityTracker activityTracker;
    /**
     * Last batch number handed out; pre-incremented, so the first batch is 1.
     */
    private int nextBatch;

    public ImageLoader2(Context context, ExecutorService executor, SessionConnectivity connectivity) {
        this.context = context;
        this.loader = new ImageLoader(this, context, executor, connectivity, new PendingTracker());
    }

    public static boolean isImageKey(String key) {
        return imageKeys.contains(key);
    }

    public Resources getResources() {
        return context.getResources();
    }

    public void setActivityTracker(ActivityTracker activityTracker) {
        this.activityTracker = activityTracker;
    }

    /**
     * @return whether every image that the changes need is loaded; if not, loads them and applies the changes again
     */
    public boolean validate(List<ConfigFlags> flags) {
        // The field is read once so the null check and the use see the same tracker; with no
        // tracker, nothing is queued to re-apply the changes when the images arrive.
        ActivityTracker tracker = activityTracker;
        return load(flags, tracker == null ? null : new ApplyChangesTask(tracker.owner, true));
    }

    /**
     * Runs the task once every image that the changes need is loaded.
     */
    public void apply(List<ConfigFlags> flags, Task task) {
        // When images are missing the task is not run now; it is stored with the new batch in
        // callbacksById instead.
        if (load(flags, task)) {
            task.run();
        }
    }

    private boolean load(List<ConfigFlags> flags, Task task) {
        // Each URI is passed to the collector's getDrawable, and the collector's getUris below
        // gives the set checked against the cache.
        DrawableUriCollector collector = new DrawableUriCollector(this);
        for (ConfigFlags flag : flags) {
            for (AttributeMap variant : flag.getVariants()) {
                JSONObject json = variant.toJson();
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    Object value = json.opt(key);
                    // Only string values under the keys image and background count; an invalid URI
                    // string makes URI.create throw IllegalArgumentException out of load.
                    if (isImageKey(key) && value instanceof String) {
                        collector.getDrawable(URI.create((String) value));
                    }
                }
            }
        }
        Set<URI> missing = new HashSet<URI>();
        int batch;
        // Checking the cache and opening the batch in one synchronized block keeps onBitmapLoaded
        // from changing the cache between the two.
        synchronized (this) {
            for (URI uri : collector.getUris()) {
                if (!bitmaps.containsKey(uri)) {
                    missing.add(uri);
                }
            }
            // Nothing is missing, so no batch is opened and the caller decides whether to run the
            // work now.
            if (missing.isEmpty()) {
                return true;
            }
            // Example: with two missing URIs a and b and nextBatch at 4, batch 5 opens with {a,
            // b}; loading a leaves {b}, and loading b empties the set, which posts a BatchRunTask
            // for 5.
            batch = ++nextBatch;
            List<Task> tasks = new ArrayList<Task>();
            if (task != null) {
                tasks.add(task);
            }
            callbacksById.put(batch, tasks);
            // A copy is stored because the loop below still walks missing while callbacks shrink
            // the stored set.
            missingById.put(batch, new HashSet<URI>(missing));
        }
        // Loads start outside the lock, so a callback that arrives at once can take it.
        for (URI uri : missing) {
            loader.loadAsync(uri, batch);
        }
        return false;
    }

    @Override
    public void onBitmapLoaded(URI uri, Bitmap bitmap, int batch) {
        synchronized (this) {
            // The bitmap is cached even when its batch is unknown or already finished.
            bitmaps.put(uri, bitmap);
            Set<URI> missing = missingById.get(batch);
            // Returns when the batch is unknown, the URI was not pending in it, or other URIs
            // remain; only the call that empties the set goes on, so each batch fires once.
            if (missing == null || !missing.remove(uri) || !missing.isEmpty()) {
                return;
            }
            missingById.remove(batch);
        }
        ActivityTracker2.handler.post(new BatchRunTask(this, batch));
    }

    @Override
    public void onDrawableReleased(Drawable drawable) {
    }

    @Override
    public synchronized URI getDrawableUri(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            // A linear scan comparing bitmap identity, so only drawables built from a cached
            // bitmap map back; any other drawable gives null.
            for (Map.Entry<URI, Bitmap> entry : bitmaps.entrySet()) {
                if (entry.getValue() == ((BitmapDrawable) drawable).getBitmap()) {
                    return entry.getKey();
                }
            }
        }
        return null;
    }

    @Override
    public synchronized Drawable getDrawable(URI uri) {
        Bitmap bitmap = bitmaps.get(uri);
        // Each call wraps the shared bitmap in a new drawable; null when the URI is not loaded.
        return bitmap == null ? null : new BitmapDrawable(getResources(), bitmap);
    }

    @Override
    public String toTarget(Drawable drawable) {
        URI uri = getDrawableUri(drawable);
        return uri == null ? null : uri.toString();
    }

    @Override
    public Drawable toSource(String uri) throws JSONException {
        // A malformed URI throws IllegalArgumentException, and an image not yet loaded becomes a
        // JSONException carrying the URI string.
        Drawable drawable = getDrawable(URI.create(uri));
        if (drawable == null) {
            throw new JSONException(uri);
        }
        return drawable;
    }

    @Override
    public Class<String> getTargetType() {
        return String.class;
    }

    @Override
    public Class<Drawable> getValueClass() {
        return Drawable.class;
    }
}
