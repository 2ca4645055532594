/*
 * Declares the Room database whose one table stores WixNotificationPayload rows, and exposes its
 * DAO. The companion hands a builder lambda to a holder parameterised by Context.
 */
package com.alrolio.notifications.storage.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.alrolio.notifications.storage.models.WixNotificationPayload
import com.alrolio.utilities.SingleParamSingletonHolder

@Database(entities = [WixNotificationPayload::class], version = 1, exportSchema = false)
abstract class WixNotificationsDB : RoomDatabase() {
    abstract fun wixNotificationsDAO() : WixNotificationsDao

    /**
     * A null Context throws at it!!. A change to the schema version drops and recreates the table
     * rather than migrating it.
     */
    companion object : SingleParamSingletonHolder<WixNotificationsDB, Context>({
        Room.databaseBuilder(
            it!!,
            WixNotificationsDB::class.java, "wix-notifications-payload-db"
        )
            .fallbackToDestructiveMigration()
            .build()
    })
}
