package com.alrolio.notifications.models

import com.alrolio.notifications.storage.models.WixNotificationPayload

/**
 * The payloads of one subgroup of a group, shown as one notification titled with the subgroup's
 * title. With more than one payload and a contentTextMany, that text replaces the newest content
 * text.
 */
class NotificationsSubGroup(val notifications: List<WixNotificationPayload>) : BaseNotification(notifications.max()) {
    val subGroupKey: String get() = payload.subGroupKey

    override val deeplink: String get() = payload.subGroupDeeplink

    override val contentText: String get() = if (hasManyFormat()) payload.contentTextMany else payload.contentText

    fun hasManyFormat(): Boolean = notifications.size > 1 && payload.contentTextMany.isNotEmpty()

    override fun getNotificationId(): String = "${groupKey}_$subGroupKey"

    override fun getNotificationTitle(): String = payload.subGroupTitle
}
