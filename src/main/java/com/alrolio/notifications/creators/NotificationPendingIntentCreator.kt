/*
 * Builds the PendingIntents attached to notifications. Click intents reuse the app's launch intent
 * and start an activity, while delete intents broadcast to NotificationDeleteReceiver with extras
 * naming what to drop. Both kinds use the hashCode of a string key as the request code.
 */
package com.alrolio.notifications.creators

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.alrolio.notifications.NotificationDeleteReceiver
import com.alrolio.notifications.models.BaseNotification
import com.alrolio.notifications.models.NotificationsGroup
import com.alrolio.notifications.models.NotificationsSubGroup
import com.alrolio.notifications.models.SingleNotification

/**
 * The intents a notification fires: a click opens the app at the notification's deeplink (or its
 * start screen when there is none); a swipe tells NotificationDeleteReceiver to drop the stored
 * payloads it showed. Each request code comes from the notification's key, so intents of different
 * notifications don't replace each other.
 */
object NotificationPendingIntentCreator {
    /**
     * FLAG_UPDATE_CURRENT makes a repeat request for a matching intent refresh its extras, and
     * FLAG_IMMUTABLE stops the receiving side from altering it.
     */
    private const val FLAGS = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE

    fun createClickIntent(context: Context, notification: BaseNotification): PendingIntent =
        clickIntent(context, notification.getNotificationId(), notification.deeplink)

    fun createClickIntent(context: Context, group: NotificationsGroup): PendingIntent =
        clickIntent(context, group.summaryKey, group.deeplink)

    fun createDeleteIntent(context: Context, notification: SingleNotification): PendingIntent =
        deleteIntent(context, notification.getNotificationId()) {
            putExtra(NotificationDeleteReceiver.EXTRA_NOTIFICATION_ID, notification.getNotificationId())
        }

    /**
     * Both keys are sent because the receiver deletes a subgroup within its group.
     */
    fun createDeleteSubGroupIntent(context: Context, subGroup: NotificationsSubGroup): PendingIntent =
        deleteIntent(context, subGroup.getNotificationId()) {
            putExtra(NotificationDeleteReceiver.EXTRA_SUB_GROUP_KEY, subGroup.subGroupKey)
            putExtra(NotificationDeleteReceiver.EXTRA_GROUP_KEY, subGroup.groupKey)
        }

    /**
     * "<groupKey>_summary" is the same string NotificationsGroup.summaryKey forms, but this is a
     * broadcast, so it stays apart from the group's click intent.
     */
    fun createDeleteGroupSummeryIntent(context: Context, groupKey: String): PendingIntent =
        deleteIntent(context, "${groupKey}_summary") {
            putExtra(NotificationDeleteReceiver.EXTRA_GROUP_KEY, groupKey)
        }

    private fun clickIntent(context: Context, key: String, deeplink: String): PendingIntent {
        // Starts from the app's own launch intent, or from an empty Intent if the package manager
        // returns none.
        val intent = (context.packageManager.getLaunchIntentForPackage(context.packageName) ?: Intent()).apply {
            if (deeplink.isNotEmpty()) data = Uri.parse(deeplink)
            // NEW_TASK lets the activity start from a non-activity context.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        return PendingIntent.getActivity(context, key.hashCode(), intent, FLAGS)
    }

    private fun deleteIntent(context: Context, key: String, extras: Intent.() -> Unit): PendingIntent {
        // apply(extras) runs the caller's lambda on the new Intent, so each public method adds
        // only its own extras.
        val intent = Intent(context, NotificationDeleteReceiver::class.java).apply(extras)
        return PendingIntent.getBroadcast(context, key.hashCode(), intent, FLAGS)
    }
}
