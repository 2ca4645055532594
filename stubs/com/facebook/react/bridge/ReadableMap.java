// Stand-in for React Native's ReadableMap (React Native host, not served here): an object passed
// from JS.
package com.facebook.react.bridge;

public interface ReadableMap {
    boolean hasKey(String name);

    String getString(String name);

    double getDouble(String name);
}
