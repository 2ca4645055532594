// Stand-in for React Native's NativeViewHierarchyManager (React Native host, not served here): it
// maps React tags to the native views the host added.
package com.facebook.react.uimanager;

import android.util.SparseArray;
import android.view.View;

public class NativeViewHierarchyManager {
    private final SparseArray<View> tagsToViews = new SparseArray<>();

    public synchronized void addRootView(int tag, View view) {
        tagsToViews.put(tag, view);
    }

    public synchronized View resolveView(int tag) {
        View view = tagsToViews.get(tag);
        if (view == null) {
            throw new IllegalViewOperationException("Trying to resolve view with tag " + tag + " which doesn't exist");
        }
        return view;
    }
}
