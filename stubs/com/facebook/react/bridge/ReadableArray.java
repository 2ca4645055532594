// Stand-in for React Native's ReadableArray (React Native host, not served here): an array passed
// from JS.
package com.facebook.react.bridge;

public interface ReadableArray {
    int size();

    String getString(int index);
}
