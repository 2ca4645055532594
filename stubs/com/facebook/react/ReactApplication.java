// Stand-in for React Native's ReactApplication (React Native host, not served here).
package com.facebook.react;

public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}
