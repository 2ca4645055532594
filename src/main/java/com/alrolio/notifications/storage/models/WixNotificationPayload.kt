/*
 * Models one notification as a Room row keyed by notificationId, built from a Bundle by a Gson
 * round trip. Equality and hashing use only the id, while ordering uses only sentTime, so two
 * distinct payloads can compare as 0.
 */
package com.alrolio.notifications.storage.models

import android.os.Bundle
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.alrolio.utilities.WixGson

@Entity(tableName = "notifications_db")
data class WixNotificationPayload(
    @PrimaryKey val notificationId: String,
    val pingCorrelationId: String,
    val groupKey: String,
    val groupName: String,
    val subGroupKey: String,
    val subGroupTitle: String,
    val style: String,
    val senderId: String,
    val contentTitle: String,
    val contentText: String,
    val contentTextMany: String,
    val sound: String,
    val icon: String,
    val deeplink: String,
    val groupDeeplink: String,
    val subGroupDeeplink: String,
    val data: String,
    val sentTime: Long,
    val channelId: String,
    val type: String,
    val extraMetaData: String
) : Comparable<WixNotificationPayload> {

    // JSON description of this payload without its data field
    private val sparseStringDescription by lazy { WixGson.gson.toJson(copy(data = "")) }

    /**
     * Parses extraMetaData from JSON on every call, with no caching. A non-string value, such as a
     * number that Gson reads as Double, fails the cast to String.
     */
    fun getExtraDataValueByKey(key: String): String? =
        WixGson.gson.fromJson(extraMetaData, Map::class.java)?.get(key) as String?

    fun isSilent() = (type == "silent")

    /**
     * Returns JSON of a copy with data blanked, built on first use and reused after.
     */
    override fun toString(): String {
        return sparseStringDescription
    }

    /**
     * Only notificationId decides equality, matching the table's primary key.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as WixNotificationPayload

        if (notificationId != other.notificationId) return false

        return true
    }

    override fun hashCode(): Int {
        return notificationId.hashCode()
    }

    /**
     * Sorts by ascending sentTime, so payloads with the same time compare equal whatever their
     * ids.
     */
    override fun compareTo(other: WixNotificationPayload): Int = sentTime.compareTo(other.sentTime)

    companion object {
        // The Bundle is written to JSON and read back, so its keys must match the property names
        // to fill them.
        fun createFromBundle(bundle: Bundle): WixNotificationPayload =
            WixGson.gson.run {
                toJson(bundle).let { fromJson(it, WixNotificationPayload::class.java) }
            }

        // All text fields are empty and sentTime is 0, so this sorts before any payload with a
        // positive time.
        val EMPTY_INVALID_PAYLOAD = WixNotificationPayload(
            notificationId = "",
            pingCorrelationId = "",
            groupKey = "",
            groupName = "",
            subGroupKey = "",
            subGroupTitle = "",
            style = "",
            senderId = "",
            contentTitle = "",
            contentText = "",
            contentTextMany = "",
            sound = "",
            icon = "",
            deeplink = "",
            groupDeeplink = "",
            subGroupDeeplink = "",
            data = "",
            sentTime = 0,
            channelId = "",
            type = "",
            extraMetaData = ""
        )
    }
}
