// Stand-in for React Native's UIManagerModule (React Native host, not served here): the host's UI
// module; its implementation holds the queue that owns the native views.
package com.facebook.react.uimanager;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactContext;

public class UIManagerModule implements NativeModule {
    private final UIImplementation uiImplementation = new UIImplementation();

    public UIManagerModule(ReactContext reactContext) {
    }

    @Override
    public String getName() {
        return "UIManager";
    }

    public UIImplementation getUIImplementation() {
        return uiImplementation;
    }
}
