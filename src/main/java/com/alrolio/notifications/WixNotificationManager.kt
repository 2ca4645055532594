package com.alrolio.notifications

import android.content.Context
import com.alrolio.notifications.storage.db.WixNotificationsDB
import com.alrolio.utilities.SingletonHolder
import com.reactnativenavigation.NavigationApplication
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Keeps track of the app's notifications: the payloads stored in WixNotificationsDB. Database
 * work runs in order on one background thread, as Room allows no queries on the main thread.
 */
class WixNotificationManager(context: Context) {
    private val dao = WixNotificationsDB.getInstance(context).wixNotificationsDAO()

    internal val executor: ExecutorService = Executors.newSingleThreadExecutor()

    fun removeAllNotifications() {
        executor.execute { dao.clear() }
    }

    companion object : SingletonHolder<WixNotificationManager>({ WixNotificationManager(NavigationApplication.instance) })
}
