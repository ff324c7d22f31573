/*
 * JSON object filled once at construction from the view's scroll offsets, so later scrolling does
 * not change it; it also keeps the view and the tracker it came from.
 */
package com.apptimize;

import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

class ScrollPositionJson extends JSONObject {
    final View view;
    final ViewTracker viewTracker;

    ScrollPositionJson(ViewTracker viewTracker, View view) throws JSONException {
        this.viewTracker = viewTracker;
        this.view = view;
        put("", view.getScrollX());
        put("", view.getScrollY());
    }
}
