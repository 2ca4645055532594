// Stand-in for React Native's IllegalViewOperationException (React Native host, not served here).
package com.facebook.react.uimanager;

public class IllegalViewOperationException extends RuntimeException {
    public IllegalViewOperationException(String msg) {
        super(msg);
    }
}
