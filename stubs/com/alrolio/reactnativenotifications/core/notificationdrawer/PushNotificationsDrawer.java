// Stand-in for react-native-notifications' notifications drawer (React Native host, not served
// here): clears the app's notifications from the system drawer when JS asks. An Application that
// implements INotificationsDrawerApplication supplies its own drawer.
package com.alrolio.reactnativenotifications.core.notificationdrawer;

import android.app.NotificationManager;
import android.content.Context;

import com.alrolio.reactnativenotifications.core.AppLaunchHelper;

public class PushNotificationsDrawer {
    protected final Context mContext;
    protected final AppLaunchHelper mAppLaunchHelper;

    public PushNotificationsDrawer(Context context, AppLaunchHelper appLaunchHelper) {
        mContext = context;
        mAppLaunchHelper = appLaunchHelper;
    }

    public static PushNotificationsDrawer get(Context context) {
        final Context appContext = context.getApplicationContext();
        if (appContext instanceof INotificationsDrawerApplication) {
            return ((INotificationsDrawerApplication) appContext).getPushNotificationsDrawer(context, new AppLaunchHelper());
        }
        return new PushNotificationsDrawer(context, new AppLaunchHelper());
    }

    public void onAllNotificationsClearRequest() {
        mContext.getSystemService(NotificationManager.class).cancelAll();
    }
}
