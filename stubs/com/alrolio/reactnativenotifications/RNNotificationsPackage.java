// Stand-in for react-native-notifications' package (React Native host, not served here).
package com.alrolio.reactnativenotifications;

import android.app.Application;

import com.facebook.react.ReactPackage;

public class RNNotificationsPackage implements ReactPackage {
    protected final Application application;

    public RNNotificationsPackage(Application application) {
        this.application = application;
    }
}
