/*
 * Hands a captured screen to ActivityTracker.sendScreen. The call carries the activity, a
 * screenshot bitmap and the view hierarchy as a JSON array, with the final flag always false.
 */
package com.apptimize;

import android.app.Activity;
import android.graphics.Bitmap;

import org.json.JSONArray;

class ViewHierarchyCaptureTask extends Task {
    final Activity activity;
    final Bitmap shotBitmap;
    final ActivityTracker tracker;
    final JSONArray viewHierarchy;

    ViewHierarchyCaptureTask(ActivityTracker tracker, Activity activity, Bitmap shotBitmap, JSONArray viewHierarchy) {
        this.tracker = tracker;
        this.activity = activity;
        this.shotBitmap = shotBitmap;
        this.viewHierarchy = viewHierarchy;
    }

    @Override
    public void run() {
        ActivityTracker.sendScreen(this.tracker, this.activity, this.shotBitmap, this.viewHierarchy, false);
    }
}
