// Stand-in for react-native-notifications' native module (React Native host, not served here):
// the JS call that clears every delivered notification, through the app's drawer.
package com.alrolio.reactnativenotifications;

import android.app.Application;

import com.alrolio.reactnativenotifications.core.notificationdrawer.PushNotificationsDrawer;
import com.facebook.react.bridge.NativeModule;

public class RNNotificationsModule implements NativeModule {
    private final Application application;

    public RNNotificationsModule(Application application) {
        this.application = application;
    }

    @Override
    public String getName() {
        return "RNBridgeModule";
    }

    public void removeAllDeliveredNotifications() {
        PushNotificationsDrawer.get(application).onAllNotificationsClearRequest();
    }
}
