/*
 * Holds one process-wide log level, INFO until set, and calls a single registered observer each
 * time the level is set or reset, even to the value it already has. isLogLevelEnabled hands the
 * queried level and the current one to ECLCommerceLogLevel.isEnabled.
 */
package com.fenterio.commerce.datatype.logging;

public class ECLCommerceLoggerConfiguration {
    private static final ECLCommerceLoggerConfiguration INSTANCE = new ECLCommerceLoggerConfiguration();

    private ECLCommerceLogLevel logLevel;
    private Observer observer;

    private ECLCommerceLoggerConfiguration() {
        logLevel = ECLCommerceLogLevel.INFO;
    }

    public static ECLCommerceLoggerConfiguration getInstance() {
        return INSTANCE;
    }

    public void setObserver(Observer observer) {
        this.observer = observer;
    }

    private void notifyObserver(ECLCommerceLogLevel logLevel) {
        // The field is read once into a local, so a concurrent setObserver(null) can't clear it
        // between the check and the call.
        Observer observer = this.observer;
        if (observer != null) {
            observer.logLevelChanged(logLevel);
        }
    }

    public void setLogLevel(ECLCommerceLogLevel logLevel) {
        // Null doesn't get stored; it resets the level to INFO and notifies the observer.
        if (logLevel == null) {
            resetLogLevel();
        } else {
            this.logLevel = logLevel;
            notifyObserver(logLevel);
        }
    }

    public ECLCommerceLogLevel getLogLevel() {
        return logLevel;
    }

    public void resetLogLevel() {
        logLevel = ECLCommerceLogLevel.INFO;
        notifyObserver(logLevel);
    }

    public boolean isLogLevelEnabled(ECLCommerceLogLevel ECLCommerceLogLevel) {
        return ECLCommerceLogLevel.isEnabled(ECLCommerceLogLevel, logLevel);
    }

    public static interface Observer {
        public void logLevelChanged(ECLCommerceLogLevel newLogLevel);
    }
}
