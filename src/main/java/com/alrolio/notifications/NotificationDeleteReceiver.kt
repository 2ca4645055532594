package com.alrolio.notifications

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.alrolio.notifications.storage.db.WixNotificationsDB

/**
 * Drops the stored payloads of a notification the user swiped away: one payload by id, a subgroup
 * of a group, or a whole group (its summary), as the intent's extras say. Runs on
 * WixNotificationManager's executor.
 */
class NotificationDeleteReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val dao = WixNotificationsDB.getInstance(context.applicationContext).wixNotificationsDAO()
        val id = intent.getStringExtra(EXTRA_NOTIFICATION_ID)
        val subGroupKey = intent.getStringExtra(EXTRA_SUB_GROUP_KEY)
        val groupKey = intent.getStringExtra(EXTRA_GROUP_KEY)
        val pending = goAsync()
        WixNotificationManager.getInstance().executor.execute {
            try {
                when {
                    id != null -> dao.deleteNotification(id)
                    subGroupKey != null -> dao.deleteNotificationsSubGroup(subGroupKey, groupKey)
                    else -> dao.deleteNotificationsGroup(groupKey)
                }
            } finally {
                pending.finish()
            }
        }
    }

    companion object {
        const val EXTRA_NOTIFICATION_ID = "notificationId"
        const val EXTRA_SUB_GROUP_KEY = "subGroupKey"
        const val EXTRA_GROUP_KEY = "groupKey"
    }
}
