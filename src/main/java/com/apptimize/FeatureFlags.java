package com.apptimize;

import android.graphics.Point;
import android.view.View;

/**
 * Screen geometry and state of a view, as the editor shows it.
 */
final class FeatureFlags {
    static Point getScreenOffset(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Origin of the parent's layout on screen: a view drawn at (110, 300) with left 10 and top
        // 50 gives (100, 250).
        return new Point(location[0] - view.getLeft(), location[1] - view.getTop());
    }

    static Object getViewState(View view) {
        return view.getVisibility();
    }
}
