/*
 * Returns the decor view of an activity's window, which is the root of its view hierarchy.
 */
package com.apptimize;

import android.app.Activity;
import android.view.View;

final class ViewHelper {
    static boolean active;

    static View fromActivity(Activity activity) {
        return activity.getWindow().getDecorView();
    }
}
