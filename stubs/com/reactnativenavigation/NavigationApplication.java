// Stand-in for react-native-navigation's NavigationApplication (React Native host, not served
// here): the app's Application, which hands out its React Native host.
package com.reactnativenavigation;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;

public abstract class NavigationApplication extends Application implements ReactApplication {
    public static NavigationApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public abstract ReactNativeHost getReactNativeHost();
}
