package com.apptimize;

import android.view.ViewGroup;

final class ViewGroupInfo {
    private ViewGroupInfo() {}

    static Object describe(ViewGroup group) {
        return group.getChildCount();
    }
}
