// Stand-in for react-native-perf-logger's RNPerfLogger (React Native host, not served here): it
// keeps the time of each marker it is given.
package com.reactnativeperflogger;

import java.util.LinkedHashMap;
import java.util.Map;

public class RNPerfLogger {
    private final Map<String, Long> markers = new LinkedHashMap<>();

    public void logMarker(String name) {
        markers.put(name, System.currentTimeMillis());
    }

    public Map<String, Long> getMarkers() {
        return markers;
    }
}
