package com.alrolio.notifications.models

import com.alrolio.notifications.storage.models.WixNotificationPayload

/**
 * The payloads of one group (same groupKey). Payloads without a subGroupKey stand alone, the rest
 * are joined per subGroupKey; notifications lists them newest first. Key, name and deeplink come
 * from the newest payload.
 */
class NotificationsGroup(payloads: List<WixNotificationPayload>) {
    private val newest = payloads.max()
    val key: String = newest.groupKey
    val name: String = newest.groupName
    val deeplink: String = newest.groupDeeplink
    val summaryKey: String = "${key}_summary"

    val notifications: List<BaseNotification> = payloads
        .groupBy { it.subGroupKey }
        .flatMap { (subGroupKey, inSubGroup) ->
            if (subGroupKey.isEmpty()) inSubGroup.map { SingleNotification(it) } else listOf(NotificationsSubGroup(inSubGroup))
        }
        .sortedDescending()
}
