/*
 * Describes a view group by its child count, boxed as an Integer.
 */
package com.apptimize;

import android.view.ViewGroup;

final class ViewGroupInfo {
    static Object describe(ViewGroup group) {
        return group.getChildCount();
    }
}
