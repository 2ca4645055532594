package com.alrolio.notifications.models

import com.alrolio.notifications.storage.models.WixNotificationPayload

/**
 * What one system notification is built from: a single payload, or a subgroup of payloads shown
 * as one. The fields come from payload, the newest one for a subgroup. Ordered by createdAt.
 */
abstract class BaseNotification(protected val payload: WixNotificationPayload) : Comparable<BaseNotification> {
    val channelId: String get() = payload.channelId
    val sound: String get() = payload.sound
    val icon: String get() = payload.icon
    val style: String get() = payload.style
    val groupKey: String get() = payload.groupKey
    val groupName: String get() = payload.groupName
    val createdAt: Long get() = payload.sentTime
    open val contentText: String get() = payload.contentText
    abstract val deeplink: String

    abstract fun getNotificationId(): String

    abstract fun getNotificationTitle(): String

    override fun compareTo(other: BaseNotification): Int = createdAt.compareTo(other.createdAt)

    override fun toString(): String = payload.toString()
}
