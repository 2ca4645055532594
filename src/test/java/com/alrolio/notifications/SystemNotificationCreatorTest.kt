/*
 * Builds Android notifications from payloads through the creator's three entry points (grouped,
 * grouped with a cap, ungrouped) and checks the result map's keys and order, summaries, channels,
 * large icons and texts. A local HTTP server on a free port serves an 8x8 PNG, so the payload
 * whose icon is a URL gets a real large icon; the server is stopped after each test. Fixtures come
 * from the shared payload helper. The last test also sends a delete intent and checks which stored
 * payloads survive.
 */
package com.alrolio.notifications

import android.app.Notification
import androidx.core.app.NotificationCompat
import com.alrolio.notifications.channels.BaseChannelsManager
import com.alrolio.notifications.creators.SystemNotificationCreator
import com.alrolio.notifications.models.NotificationsGroup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class SystemNotificationCreatorTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Port 0 lets the OS pick a free port, which is read back through address.port into o4's icon
     * URL.
     */
    private val iconServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        val png = ByteArrayOutputStream().also {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        // The Content-Length sent is the exact PNG size, so the body is written in full.
        createContext("/icon.png") { it.sendResponseHeaders(200, png.size.toLong()); it.responseBody.use { out -> out.write(png) } }
        start()
    }
    private val channels = BaseChannelsManager(app)
    /**
     * o1 has no sub-group and big-text style, o2 and o3 share the sub-group paid (o3 adds a
     * many-text), and o4 has a remote icon.
     */
    private val orders = listOf(
        payload("o1", "orders", sentTime = 10, style = "BigTextStyle"),
        payload("o2", "orders", "paid", sentTime = 20),
        payload("o3", "orders", "paid", sentTime = 30).copy(contentTextMany = "2 orders paid"),
        payload("o4", "orders", sentTime = 40).copy(icon = "http://127.0.0.1:${iconServer.address.port}/icon.png")
    )
    /**
     * The chat payload has the oldest sent time, 5.
     */
    private val chat = payload("c1", "chat", sentTime = 5)

    /**
     * Kotlin's infix `and` binds tighter than `!=`, so this reads as (flags and
     * FLAG_GROUP_SUMMARY) != 0.
     */
    private fun Notification.isSummary() = flags and Notification.FLAG_GROUP_SUMMARY != 0

    @org.junit.After
    fun stopIconServer() = iconServer.stop(0)

    @Test
    fun groupedByPayloadWithSummaryForGroupsOfMany() {
        // o2 and o3 share a sub-group and come back as one entry keyed orders_paid, and the orders
        // group also gets an orders_summary entry.
        val shown = SystemNotificationCreator.createNotifications(app, orders + chat, true, channels)

        assertEquals(listOf("c1", "orders_summary", "o4", "orders_paid", "o1"), shown.keys.toList())
        assertTrue(shown.getValue("orders_summary").isSummary())
        assertFalse(shown.getValue("c1").isSummary())
        assertEquals("orders", shown.getValue("o4").group)
        assertNotNull(shown.getValue("o4").getLargeIcon())
        assertNull(shown.getValue("c1").getLargeIcon())
        // The channel id joins the payload's channel "chat" and sound "general" into chat_general.
        assertEquals("chat_general", shown.getValue("o1").channelId)
        assertEquals(Notification.GROUP_ALERT_CHILDREN, shown.getValue("o4").groupAlertBehavior)
        val paid = shown.getValue("orders_paid")
        // The merged sub-group entry takes its title from subGroupTitle ("sub paid") and its big
        // text from o3's contentTextMany.
        assertEquals("sub paid", paid.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("2 orders paid", paid.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString())
        // The sub text is the group name, "name orders".
        assertEquals("name orders", shown.getValue("o4").extras.getCharSequence(Notification.EXTRA_SUB_TEXT).toString())
        assertEquals("text o1", shown.getValue("o1").extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString())

        // With the boolean argument false, a lone chat payload yields only its own entry.
        assertEquals(listOf("c1"), SystemNotificationCreator.createNotifications(app, listOf(chat), false, channels).keys.toList())
    }

    @Test
    fun groupsAreCappedAtCountAndSilentWhenAsked() {
        // With a cap of 2, the orders group keeps its summary and two entries (o4 and orders_paid)
        // and drops o1, while the one-payload chat group gets no summary.
        val shown = SystemNotificationCreator.createNotificationsWithGrouping(
            app, listOf(NotificationsGroup(orders), NotificationsGroup(listOf(chat))), true, 2, channels
        )

        assertEquals(listOf("orders_summary", "o4", "orders_paid", "c1"), shown.keys.toList())
        // Children alert with GROUP_ALERT_SUMMARY, so only the summary, which is set to
        // GROUP_ALERT_CHILDREN, can alert.
        assertEquals(Notification.GROUP_ALERT_SUMMARY, shown.getValue("o4").groupAlertBehavior)
        assertEquals(Notification.GROUP_ALERT_CHILDREN, shown.getValue("orders_summary").groupAlertBehavior)
    }

    @Test
    fun ungroupedGivesOneNotificationPerPayload() {
        val shown = SystemNotificationCreator.createNotificationsNoGrouping(app, orders, channels)
        assertEquals(listOf("o1", "o2", "o3", "o4"), shown.keys.toList())
        assertTrue(shown.values.none { it.isSummary() })
        assertNotNull(shown.getValue("o4").getLargeIcon())
        assertEquals("text o2", shown.getValue("o2").extras.getCharSequence(Notification.EXTRA_TEXT).toString())
    }

    @Test
    fun swipingAwayASubGroupDropsItsStoredPayloads() {
        // The database is cleared first and then loaded with all four order payloads, so the
        // delete intent has stored rows to act on.
        inDb { dao -> dao.clear(); orders.forEach { dao.addNotification(it) } }
        val shown = SystemNotificationCreator.createNotifications(app, orders, false, channels)

        // Sending the delete intent stands for the user swiping the merged paid notification away.
        shown.getValue("orders_paid").deleteIntent.send()
        // Idling the main looper delivers the intent, and the empty task then acts as a barrier on
        // the notification manager's executor before the database is read.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        WixNotificationManager.getInstance().executor.submit {}.get()

        // Only o2 and o3 belonged to the paid sub-group, so o1 and o4 remain.
        assertEquals(listOf("o1", "o4"), inDb { dao -> dao.getAllNotifications().map { it.notificationId } })
    }
}
