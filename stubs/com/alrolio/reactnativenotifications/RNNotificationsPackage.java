// Stand-in for react-native-notifications' package (React Native host, not served here).
package com.alrolio.reactnativenotifications;

import android.app.Application;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Collections;
import java.util.List;

/**
 * Hands the host one notifications module bound to the Application, and no view managers.
 */
public class RNNotificationsPackage implements ReactPackage {
    protected final Application application;

    public RNNotificationsPackage(Application application) {
        this.application = application;
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.singletonList(new RNNotificationsModule(application));
    }
}
