/*
 * Turns notification payloads into Android Notification objects, keyed by notification id, for the
 * caller to post. Payloads are gathered into NotificationsGroup instances by group key. Each group
 * entry (a sub-group or a single notification) becomes one child notification, and a group summary
 * is optionally placed first. Every builder goes through newNotificationBuilder, which resolves a
 * channel from the channels manager by channel id and sound. The per-group maps are merged into
 * one map, where a later group's entry replaces an earlier one with the same id.
 */
package com.alrolio.notifications.creators

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.alrolio.R
import com.alrolio.notifications.channels.BaseChannelsManager
import com.alrolio.notifications.models.BaseNotification
import com.alrolio.notifications.models.NotificationsGroup
import com.alrolio.notifications.models.NotificationsSubGroup
import com.alrolio.notifications.models.SingleNotification
import com.alrolio.notifications.storage.models.WixNotificationPayload
import com.alrolio.notifications.utils.ErrorReporter
import com.alrolio.notifications.utils.downloadIconBitmap
import com.alrolio.notifications.utils.html
import com.alrolio.notifications.utils.logNotification

object SystemNotificationCreator {

    const val SIZE_LARGE_ICON_PX = 256

    /**
     * Generates android notifications for a list of WixNotificationPayloads
     * @param context
     * @param notifications a list of WixNotificationPayloads
     * @param silent if true, a group summary is added for groups with more than one notification
     * @param channelsManager The channels manager that holds channels
     * @return a map of notification ids to android notifications, according to the received WixNotificationPayloads
     */
    fun createNotifications(
        context: Context,
        notifications: List<WixNotificationPayload>,
        silent: Boolean,
        channelsManager: BaseChannelsManager
    ): Map<String, Notification> {
        // In this path the silent flag only decides whether a summary is added; children and
        // summaries are all built with silent false, so none of them is muted.
        return createNotificationsWithGrouping(context, notifications, silent, channelsManager)
    }

    private fun createNotificationsWithGrouping(
        context: Context,
        notifications: List<WixNotificationPayload>,
        silent: Boolean,
        channelsManager: BaseChannelsManager
    ): Map<String, Notification> {
        // Payloads with equal groupKey share one NotificationsGroup. Groups are then ordered
        // ascending by their greatest member, using that type's natural ordering.
        val notificationsByGroup = notifications
            .asSequence()
            .groupBy { it.groupKey }
            .map { NotificationsGroup(it.value) }
            .sortedBy { it.notifications.maxOrNull() }

        // putAll overwrites, so if two groups yield the same notification id, the group processed
        // later wins.
        return notificationsByGroup
            .map { createSystemNotificationsForGroup(context, channelsManager, it, silent) }
            .fold(mutableMapOf()) { allResultsMap, singleGroupResultsMap -> allResultsMap.also { it.putAll(singleGroupResultsMap) } }
    }

    private fun createSystemNotificationsForGroup(
        context: Context,
        channelsManager: BaseChannelsManager,
        notificationsGroup: NotificationsGroup,
        silent: Boolean
    ): Map<String, Notification> {
        val results = notificationsGroup
            .notifications
            .mapNotNull {
                // Only NotificationsSubGroup and SingleNotification entries produce a
                // notification; any other BaseNotification subtype is dropped by mapNotNull.
                when (it) {
                    is NotificationsSubGroup -> Pair(
                        it.getNotificationId(),
                        createSingleNotificationForSubGroup(context, channelsManager, it, notificationsGroup.notifications.size, false)
                    )
                    is SingleNotification -> Pair(
                        it.getNotificationId(),
                        createSingleNotification(context, channelsManager, it)
                    )
                    else -> null
                }
            }.toMutableList()

        // Add summary
        if (silent && results.size > 1) {
            // Example: a group of 3 singles gives 4 entries with silent true (summary first) and 3
            // with silent false. Because toMap keeps insertion order, inserting at index 0 makes
            // the summary the first key.
            val notification = createNotificationGroupSummary(context, channelsManager, notificationsGroup, false)
            results.add(0, Pair(notificationsGroup.summaryKey, notification))
        }
        return results.toMap()
    }

    /**
     * Generates android notifications for a list of notification groups
     * @param context
     * @param notificationsByGroup a list of NotificationsGroups
     * @param silent Whether to remain silent (ignore sounds and vibrations)
     * @param channelsManager The channels manager that holds channels
     * @return a map of notification ids to android notifications, according to the received groups
     * @param count The maximal number of notifications to show (for each group in converted notifications)
     */
    fun createNotificationsWithGrouping(
        context: Context,
        notificationsByGroup: List<NotificationsGroup>,
        silent: Boolean,
        count: Int,
        channelsManager: BaseChannelsManager
    ): Map<String, Notification> {

        // Unlike the payload-based path, groups are used in the order given and not re-sorted, and
        // count caps the children built per group.
        return notificationsByGroup.map {
            createSystemNotificationsForGroup(
                context,
                channelsManager,
                it,
                silent,
                count
            )
        }.fold(mutableMapOf()) { allResultsMap, singleGroupResultsMap -> allResultsMap.also { it.putAll(singleGroupResultsMap) } }
    }

    /**
     * Generates android notifications for a list of WixNotificationPayloads
     * But removes notifications grouping
     * @param context
     * @param notifications a list of WixNotificationPayloads
     * @param channelsManager The channels manager that holds channels
     * @return a map of notification ids to android notifications, according to the received WixNotificationPayloads
     */
    fun createNotificationsNoGrouping(
        context: Context,
        notifications: List<WixNotificationPayload>,
        channelsManager: BaseChannelsManager
    ): Map<String, Notification> {
        // Each payload becomes its own SingleNotification with no summary, and every notification
        // is built with silent false. If two payloads share an id, toMap keeps the last one.
        return notifications
            .map { SingleNotification(it) }
            .map { Pair(it.getNotificationId(), createSingleNotification(context, channelsManager, it)) }
            .toMap()
    }

    private fun createSystemNotificationsForGroup(
        context: Context,
        channelsManager: BaseChannelsManager,
        notificationsGroup: NotificationsGroup,
        silent: Boolean,
        count: Int
    ): Map<String, Notification> {
        // Only the first min(count, size) entries become children, e.g. count 2 on a 5-entry group
        // builds 2. Count 0 builds none, and a negative count makes subList throw. The sub-group
        // style still receives the full group size (5), not the trimmed count.
        val results = notificationsGroup
            .notifications
            .subList(0, kotlin.math.min(count, notificationsGroup.notifications.size))
            .mapNotNull {
                when (it) {
                    is NotificationsSubGroup -> Pair(
                        it.getNotificationId(),
                        createSingleNotificationForSubGroup(context, channelsManager, it, notificationsGroup.notifications.size, silent)
                    )
                    is SingleNotification -> Pair(
                        it.getNotificationId(),
                        createSingleNotification(context, channelsManager, it, silent)
                    )
                    else -> null
                }
            }.toMutableList()

        // Add summary
        if (notificationsGroup.notifications.size > 1) {
            val notification = createNotificationGroupSummary(context, channelsManager, notificationsGroup, silent)
            results.add(0, Pair(notificationsGroup.summaryKey, notification))
        }
        // Logs the entry count including the summary, when present.
        logNotification("group ${notificationsGroup.name} results ${results.size} notifications")
        return results.toMap()
    }

    private fun createSingleNotificationForSubGroup(
        context: Context,
        channelsManager: BaseChannelsManager,
        subGroup: NotificationsSubGroup,
        groupSize: Int,
        silent: Boolean
    ): Notification {
        // Sub-groups get their own delete intent, separate from the one used for single
        // notifications.
        val builder = createBasicNotification(
            context = context,
            notification = subGroup,
            channelsManager = channelsManager,
            contentIntent = NotificationPendingIntentCreator.createClickIntent(context, subGroup),
            deleteIntent = NotificationPendingIntentCreator.createDeleteSubGroupIntent(context, subGroup),
            silent = silent
        )

        // A sub-group whose hasManyFormat() is true is forced to "BigTextStyle"; otherwise its own
        // style name is passed to NotificationStyleCreator along with the group size.
        val style = if (subGroup.hasManyFormat()) "BigTextStyle" else subGroup.style
        builder.setStyle(
            NotificationStyleCreator.createStyle(
                context, subGroup, groupSize, style
            )
        )

        return builder.build()
    }

    /**
     * silent defaults to false, so the no-grouping and payload-grouping paths build audible
     * singles.
     */
    private fun createSingleNotification(
        context: Context,
        channelsManager: BaseChannelsManager,
        singleNotification: SingleNotification,
        silent: Boolean = false
    ): Notification {
        val builder = createBasicNotification(
            context = context,
            notification = singleNotification,
            channelsManager = channelsManager,
            contentIntent = NotificationPendingIntentCreator.createClickIntent(context, singleNotification),
            deleteIntent = NotificationPendingIntentCreator.createDeleteIntent(context, singleNotification),
            silent = silent
        )

        // Any non-empty style value results in BigTextStyle, whatever that value is. With an empty
        // style no style is set, and the group name is shown as sub text instead.
        if (singleNotification.style.isNotEmpty()){
            builder.setStyle(
                NotificationStyleCreator.createStyle(
                    context, singleNotification, style = "BigTextStyle"
                )
            )
        }else{
            builder.setSubText(singleNotification.groupName)
        }

        return builder.build()
    }

    private fun createNotificationGroupSummary(
        context: Context,
        channelsManager: BaseChannelsManager,
        group: NotificationsGroup,
        silent: Boolean
    ): Notification {
        // The greatest notification supplies the channel, sound and timestamp for the summary. The
        // !! throws on an empty group; both callers reach this only with more than one entry.
        val notification = group.notifications.maxOrNull()!!
        val style = NotificationStyleCreator.createGroupSummary(group)
        val clickIntent = NotificationPendingIntentCreator.createClickIntent(context, group)
        val deleteIntent = NotificationPendingIntentCreator.createDeleteGroupSummeryIntent(context, group.key)
        // The summary uses onlyAlertOnce true with GROUP_ALERT_SUMMARY, so reposting it under the
        // same id alerts only the first time. Children use GROUP_ALERT_CHILDREN with onlyAlertOnce
        // false, so each child update may alert again.
        return newNotificationBuilder(context, notification, channelsManager, silent)
            .setAutoCancel(true)
            .setOnlyAlertOnce(true)
            .setContentIntent(clickIntent)
            .setDeleteIntent(deleteIntent)
            .setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_SUMMARY)
            .setColor(ContextCompat.getColor(context, R.color.notificationBkg))
            .setWhen(notification.createdAt)
            .setSmallIcon(R.drawable.notification)
            .setStyle(style)
            .setGroup(group.key)
            .setGroupSummary(true).build()
    }

    /**
     * Holds the builder setup shared by sub-group and single children. Callers add the style or
     * sub text and then call build().
     */
    private fun createBasicNotification(
        context: Context,
        notification: BaseNotification,
        channelsManager: BaseChannelsManager,
        contentIntent: PendingIntent,
        deleteIntent: PendingIntent,
        silent: Boolean
    ): NotificationCompat.Builder {
        return newNotificationBuilder(context, notification, channelsManager, silent)
            .setSmallIcon(R.drawable.notification)
            .setColor(ContextCompat.getColor(context, R.color.notificationBkg))
            .setContentIntent(contentIntent)
            .setOnlyAlertOnce(false)
            .setDeleteIntent(deleteIntent)
            .setWhen(notification.createdAt)
            .setContentText(html(notification.contentText))
            .setAutoCancel(true)
            .setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_CHILDREN)
            .setGroup(notification.groupKey).apply {
                // add title only if original title is not empty
                if (notification.getNotificationTitle().isNotEmpty()) setContentTitle(html(notification.getNotificationTitle()))

                // Set large icon
                if (notification.icon.isNotEmpty()) {
                    // A failed icon fetch is reported under the "PushNotificationIconGetError" tag
                    // and does not abort the notification; it is simply shown without a large
                    // icon.
                    try {
                        setLargeIcon(
                            downloadIconBitmap(
                                url = notification.icon,
                                context = context
                            )
                        )
                    } catch (e: Exception) {
                        ErrorReporter.reportError(e.toString(), notification.toString(), "PushNotificationIconGetError", e)
                    }
                }
            }
    }

    /**
     * Create android notification builder (without content)
     * Fetches Channel instance from ChannelsManager
     * @param context
     * @param pushNotification PushNotification payload holding the channel setup
     * @param channelsManager The channels manager that holds channels
     * @param silent Whether to remain silent (ignore sounds and vibrations)
     * @return a native android notification builder
     */
    private fun newNotificationBuilder(context: Context, pushNotification: BaseNotification, channelsManager: BaseChannelsManager, silent: Boolean = false): NotificationCompat.Builder {
        // The channel must already exist in the manager for this id and sound pair. A missing
        // match makes the !! throw a NullPointerException, and nothing is built.
        val channel = channelsManager.getByIdAndSound(pushNotification.channelId, pushNotification.sound)!!
        return NotificationCompat.Builder(context, channel.systemChannelId).apply {
            // setSilent is called only when silent is true; false leaves the builder's default
            // alerting untouched.
            if (silent) setSilent(true)
            setSortKey("createdAt")
        }
    }
}
