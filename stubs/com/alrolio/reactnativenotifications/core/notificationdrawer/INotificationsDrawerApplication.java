// Stand-in for react-native-notifications' hook (React Native host, not served here): an
// Application implementing it gives the drawer that PushNotificationsDrawer.get hands out.
package com.alrolio.reactnativenotifications.core.notificationdrawer;

import android.content.Context;

import com.alrolio.reactnativenotifications.core.AppLaunchHelper;

public interface INotificationsDrawerApplication {
    PushNotificationsDrawer getPushNotificationsDrawer(Context context, AppLaunchHelper defaultAppLaunchHelper);
}
