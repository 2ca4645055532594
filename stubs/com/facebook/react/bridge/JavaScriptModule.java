// Stand-in for React Native's JavaScriptModule (React Native host, not served here): an interface
// whose calls go to the JS side.
package com.facebook.react.bridge;

public interface JavaScriptModule {
}
