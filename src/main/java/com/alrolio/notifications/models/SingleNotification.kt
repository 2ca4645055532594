/*
 * Shows one stored payload as a notification, taking its id from notificationId, its title from
 * contentTitle and its link from the payload's own deeplink.
 */
package com.alrolio.notifications.models

import com.alrolio.notifications.storage.models.WixNotificationPayload

/**
 * One payload shown as its own notification.
 */
class SingleNotification(payload: WixNotificationPayload) : BaseNotification(payload) {
    override val deeplink: String get() = payload.deeplink

    override fun getNotificationId(): String = payload.notificationId

    override fun getNotificationTitle(): String = payload.contentTitle
}
