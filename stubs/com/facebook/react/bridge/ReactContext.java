// Stand-in for React Native's ReactContext (React Native host, not served here): a context
// wrapper that the host hands to modules and views.
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.uimanager.UIManagerModule;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ReactContext extends ContextWrapper {
    private final List<String> pendingJSCalls = new ArrayList<>();
    private UIManagerModule uiManagerModule;

    public ReactContext(Context base) {
        super(base);
    }

    /**
     * A JS module's calls are queued for the JS side as "Module.method[args]"; this host runs no JS.
     */
    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        return jsInterface.cast(Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[]{jsInterface},
                (proxy, method, args) -> {
                    pendingJSCalls.add(jsInterface.getSimpleName() + "." + method.getName() + Arrays.toString(args));
                    return null;
                }));
    }

    public List<String> getPendingJSCalls() {
        return pendingJSCalls;
    }

    /**
     * Of the host's core modules only the UI manager is kept, one per context; other modules are
     * not registered with this host.
     */
    public <T extends NativeModule> T getNativeModule(Class<T> nativeModuleInterface) {
        if (nativeModuleInterface != UIManagerModule.class) return null;
        if (uiManagerModule == null) uiManagerModule = new UIManagerModule(this);
        return nativeModuleInterface.cast(uiManagerModule);
    }
}
