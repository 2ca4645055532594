// Stand-in for react-native-perf-logger's package (React Native host, not served here).
package com.reactnativeperflogger;

import com.facebook.react.ReactPackage;

public class PerfLoggerPackage implements ReactPackage {
    private final RNPerfLogger perfLogger;

    public PerfLoggerPackage(RNPerfLogger perfLogger) {
        this.perfLogger = perfLogger;
    }

    public RNPerfLogger getPerfLogger() {
        return perfLogger;
    }
}
