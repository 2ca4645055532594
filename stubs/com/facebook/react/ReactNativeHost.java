// Stand-in for React Native's ReactNativeHost (React Native host, not served here): it holds the
// Application and asks its subclass for the JS engine, the packages and the entry module.
package com.facebook.react;

import android.app.Application;

import com.facebook.react.bridge.JavaScriptExecutorFactory;

import java.util.List;

public abstract class ReactNativeHost {
    private final Application application;

    protected ReactNativeHost(Application application) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }

    public JavaScriptExecutorFactory getJavaScriptExecutorFactory() {
        return null;
    }

    public abstract List<ReactPackage> getPackages();

    public abstract boolean getUseDeveloperSupport();

    public String getJSMainModuleName() {
        return "index.android";
    }
}
