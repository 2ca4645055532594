/*
 * Holds the helpers the notification tests share and tests the payload model and its Room DAO.
 * inDb runs DAO work on a new background thread and blocks for the result, and payload builds a
 * fixture by copying the empty payload with fields derived from its arguments. The storage test
 * parses a push bundle, checks what toString shows, then exercises the DAO's ordering, lookups and
 * the row counts its deletes return.
 */
package com.alrolio.notifications

import android.os.Bundle
import com.alrolio.notifications.storage.db.WixNotificationsDB
import com.alrolio.notifications.storage.db.WixNotificationsDao
import com.alrolio.notifications.storage.models.WixNotificationPayload
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.Callable
import java.util.concurrent.Executors

/** Room allows no queries on the main thread, which is the test's thread. */
internal fun <T> inDb(block: (WixNotificationsDao) -> T): T {
    // Fetched on each call through the database's getInstance, on the test application.
    val dao = WixNotificationsDB.getInstance(RuntimeEnvironment.getApplication()).wixNotificationsDAO()
    // get() blocks until the block finishes and rethrows any failure inside it, assertion errors
    // included, wrapped in an ExecutionException, so the test fails.
    return Executors.newSingleThreadExecutor().submit(Callable { block(dao) }).get()
}

/**
 * Every text field derives from the arguments, for example payload("o2", "orders", "paid") gives
 * groupName "name orders", subGroupTitle "sub paid" and contentText "text o2".
 */
internal fun payload(id: String, group: String, subGroup: String = "", sentTime: Long = 1, style: String = "") =
    WixNotificationPayload.EMPTY_INVALID_PAYLOAD.copy(
        notificationId = id, groupKey = group, groupName = "name $group", subGroupKey = subGroup, subGroupTitle = "sub $subGroup",
        contentTitle = "title $id", contentText = "text $id", sentTime = sentTime, channelId = "chat", sound = "general", style = style
    )

@RunWith(RobolectricTestRunner::class)
class WixNotificationsStorageTest {

    @Test
    fun aPayloadWithoutExtraDataHasNoExtraValue() {
        assertNull(WixNotificationPayload.EMPTY_INVALID_PAYLOAD.getExtraDataValueByKey("k"))
    }

    @Test
    fun pushBundleIsStoredListedAndDeleted() {
        val bundle = Bundle().apply {
            putString("notificationId", "n1"); putString("groupKey", "orders"); putString("subGroupKey", "s1")
            // Every value arrives as a string, so sentTime "300" has to be parsed to 300L and
            // extraMetaData is JSON read through getExtraDataValueByKey.
            putString("contentText", "New order"); putString("sentTime", "300"); putString("extraMetaData", "{\"k\":\"v\"}"); putString("data", "secret")
        }
        val fromPush = WixNotificationPayload.createFromBundle(bundle)
        assertEquals("New order", fromPush.contentText)
        assertEquals(300L, fromPush.sentTime)
        assertEquals("v", fromPush.getExtraDataValueByKey("k"))
        assertEquals("", fromPush.style)
        // toString renders the payload as JSON with the id but without the value of the data key.
        assertTrue(fromPush.toString().contains("\"notificationId\":\"n1\""))
        assertFalse(fromPush.toString().contains("secret"))

        inDb { dao ->
            dao.clear()
            dao.addNotification(fromPush)
            dao.addNotification(payload("n2", "orders", "s1", sentTime = 100))
            dao.addNotification(payload("n3", "orders", "s2", sentTime = 200))
            dao.addNotification(payload("n4", "chat"))
            assertEquals(4, dao.count())
            // Rows list by ascending sent time, n4 at 1, n2 at 100, n3 at 200 and n1 at 300.
            assertEquals(listOf("n4", "n2", "n3", "n1"), dao.getAllNotifications().map { it.notificationId })
            assertEquals("New order", dao.geNotificationById("n1")!!.contentText)
            assertNull(dao.geNotificationById("missing"))
            assertEquals(3, dao.getNotificationsByGroup("orders").size)
            // Sub-group s1 in orders holds n2 (100) and n1 (300), in that order.
            assertEquals(listOf("n2", "n1"), dao.getNotificationsBySubGroup("s1", "orders").map { it.notificationId })
            assertEquals(setOf("s1", "s2"), dao.getSubGroupsInGroup("orders").toSet())

            // Deletes return row counts: n4 removes 1, s1 under chat matches none, s1 under orders
            // removes n1 and n2, and the group delete then finds only n3.
            assertEquals(1, dao.deleteNotification("n4"))
            assertEquals(0, dao.deleteNotificationsSubGroup("s1", "chat"))
            assertEquals(2, dao.deleteNotificationsSubGroup("s1", "orders"))
            assertEquals(1, dao.deleteNotificationsGroup("orders"))
            dao.addNotification(payload("n5", "chat"))
            dao.clear()
            assertEquals(0, dao.count())
        }
    }
}
