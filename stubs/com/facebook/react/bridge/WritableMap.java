// Stand-in for React Native's WritableMap (React Native host, not served here): an object handed
// back to JS.
package com.facebook.react.bridge;

public interface WritableMap extends ReadableMap {
    void putDouble(String key, double value);

    void putInt(String key, int value);
}
