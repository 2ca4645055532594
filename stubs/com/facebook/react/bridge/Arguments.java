// Stand-in for React Native's Arguments (React Native host, not served here): makes maps for JS,
// here plain Java ones.
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.Map;

public class Arguments {
    public static WritableMap createMap() {
        return new WritableMap() {
            private final Map<String, Object> values = new HashMap<>();

            @Override public boolean hasKey(String name) { return values.containsKey(name); }
            @Override public String getString(String name) { return (String) values.get(name); }
            @Override public double getDouble(String name) { return ((Number) values.get(name)).doubleValue(); }
            @Override public void putDouble(String key, double value) { values.put(key, value); }
            @Override public void putInt(String key, int value) { values.put(key, value); }
            @Override public String toString() { return values.toString(); }
        };
    }
}
