// Stand-in for React Native's UIImplementation (React Native host, not served here).
package com.facebook.react.uimanager;

public class UIImplementation {
    protected final UIViewOperationQueue mOperationsQueue = new UIViewOperationQueue(new NativeViewHierarchyManager());
}
