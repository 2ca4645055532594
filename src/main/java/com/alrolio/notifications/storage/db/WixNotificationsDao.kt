/*
 * Room data access for stored notification payloads, keyed by notificationId and grouped by
 * groupKey, with subGroupKey splitting a group further. A caller can list the subgroups of a
 * group, then fetch or delete each one, or act on a whole group at once.
 */
package com.alrolio.notifications.storage.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.alrolio.notifications.storage.models.WixNotificationPayload

/**
 * Reads and writes the stored push payloads (table notifications_db). WixNotificationsDao_Impl
 * runs this SQL; lists come back oldest first where the query orders them.
 */
@Dao
interface WixNotificationsDao {
    /**
     * Returns the row id that Room gives the new row.
     */
    @Insert
    fun addNotification(notification: WixNotificationPayload): Long

    @Query("delete from notifications_db where notificationId=:notificationId")
    fun deleteNotification(notificationId: String?): Int

    /**
     * A row must match both keys. A null key compares equal to nothing in SQL, so it deletes no
     * rows.
     */
    @Query("delete from notifications_db where subGroupKey=:subGroup and groupKey=:groupKey")
    fun deleteNotificationsSubGroup(subGroup: String?, groupKey: String?): Int

    @Query("delete from notifications_db where groupKey=:groupKey")
    fun deleteNotificationsGroup(groupKey: String?): Int

    @Query("delete from notifications_db")
    fun clear()

    @Query("select * from notifications_db order by sentTime asc")
    fun getAllNotifications(): List<WixNotificationPayload>

    @Query("select count(*) from notifications_db")
    fun count(): Int

    /**
     * Each subgroup key appears once, however many rows share it.
     */
    @Query("select distinct subGroupKey from notifications_db where groupKey=:groupKey")
    fun getSubGroupsInGroup(groupKey: String?): List<String>

    @Query("select * from notifications_db where subGroupKey=:subGroupKey and groupKey=:groupKey order by sentTime asc")
    fun getNotificationsBySubGroup(subGroupKey: String?, groupKey: String?): List<WixNotificationPayload>

    /**
     * This query has no order by, so rows come back in whatever order SQLite returns them.
     */
    @Query("select * from notifications_db where groupKey=:groupKey")
    fun getNotificationsByGroup(groupKey: String?): List<WixNotificationPayload>

    @Query("select * from notifications_db where notificationId=:notificationById limit 1")
    fun geNotificationById(notificationById: String?): WixNotificationPayload?
}
