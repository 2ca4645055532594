/*
 * Push-notification drawer that, on a clear-all request, runs the inherited clearing and then
 * clears the notifications held by the shared WixNotificationManager instance.
 */
package com.alrolio.notifications;

import android.content.Context;

import com.alrolio.reactnativenotifications.core.AppLaunchHelper;
import com.alrolio.reactnativenotifications.core.notificationdrawer.PushNotificationsDrawer;

public class WixPushNotificationsDrawer extends PushNotificationsDrawer {
    public WixPushNotificationsDrawer(Context context) {
        super(context, new AppLaunchHelper());
    }

    @Override
    public void onAllNotificationsClearRequest() {
        super.onAllNotificationsClearRequest();

        // Runs after the base call, so the manager is cleared only once the base drawer's clearing
        // returns.
        WixNotificationManager.Companion.getInstance().removeAllNotifications();
    }

}
