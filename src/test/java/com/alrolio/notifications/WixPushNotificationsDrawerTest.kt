/*
 * Checks that removing all delivered notifications through the React native module empties both
 * the system tray and the stored payloads. It posts one system notification and stores one
 * payload, and it finds the module by creating every registered package's native modules and
 * taking the single instance of the module class. It then waits on the notification manager's
 * executor before checking both stores.
 */
package com.alrolio.notifications

import android.app.NotificationManager
import androidx.core.app.NotificationCompat
import com.alrolio.EngineRN
import com.alrolio.MainApplication
import com.alrolio.reactnativenotifications.RNNotificationsModule
import com.facebook.react.bridge.ReactApplicationContext
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WixPushNotificationsDrawerTest {

    @Test
    fun clearingAllNotificationsAlsoClearsTheStoredOnes() {
        val app = RuntimeEnvironment.getApplication() as MainApplication
        val systemNotifications = app.getSystemService(NotificationManager::class.java)!!
        // The channel id is arbitrary; the notification only needs a small icon so that something
        // is posted.
        systemNotifications.notify(1, NotificationCompat.Builder(app, "any").setSmallIcon(android.R.drawable.sym_def_app_icon).build())
        inDb { dao -> dao.clear(); dao.addNotification(payload("p1", "orders")) }

        // The host is cast to the app's own host type to read its package list, and single() fails
        // if the module appears zero times or more than once.
        val module = (app.reactNativeHost as EngineRN).packages
            .flatMap { it.createNativeModules(ReactApplicationContext(app)) }
            .filterIsInstance<RNNotificationsModule>().single()
        module.removeAllDeliveredNotifications()
        // Submitting an empty task and waiting for it acts as a barrier on that executor before
        // both stores are checked.
        WixNotificationManager.getInstance().executor.submit {}.get()

        assertEquals(0, shadowOf(systemNotifications).size())
        assertEquals(0, inDb { dao -> dao.count() })
    }
}
