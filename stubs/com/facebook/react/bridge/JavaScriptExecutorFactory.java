// Stand-in for React Native's JavaScriptExecutorFactory (React Native host, not served here).
package com.facebook.react.bridge;

public interface JavaScriptExecutorFactory {
}
