package com.alrolio.notifications.creators

import android.content.Context
import androidx.core.app.NotificationCompat
import com.alrolio.notifications.models.BaseNotification
import com.alrolio.notifications.models.NotificationsGroup
import com.alrolio.notifications.models.NotificationsSubGroup
import com.alrolio.notifications.utils.html

/**
 * Expanded layouts of notifications. "BigTextStyle" shows the whole content text; "InboxStyle"
 * lists a subgroup's texts, newest first; any other name gives none. In a group of more than one
 * notification the group name is shown as summary text.
 */
object NotificationStyleCreator {
    fun createStyle(context: Context, notification: BaseNotification, groupSize: Int = 1, style: String): NotificationCompat.Style? {
        val summary = if (groupSize > 1) notification.groupName else null
        return when (style) {
            "BigTextStyle" -> NotificationCompat.BigTextStyle()
                .bigText(html(notification.contentText))
                .setSummaryText(summary)
            "InboxStyle" -> NotificationCompat.InboxStyle().setSummaryText(summary).also { inbox ->
                val texts = (notification as? NotificationsSubGroup)?.notifications?.sortedDescending()?.map { it.contentText }
                (texts ?: listOf(notification.contentText)).forEach { inbox.addLine(html(it)) }
            }
            else -> null
        }
    }

    /**
     * The group's summary lists one line per notification, titled with the group name.
     */
    fun createGroupSummary(group: NotificationsGroup): NotificationCompat.Style =
        NotificationCompat.InboxStyle().setBigContentTitle(group.name).also { inbox ->
            group.notifications.forEach { inbox.addLine(html(it.contentText)) }
        }
}
