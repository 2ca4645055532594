package com.alrolio.notifications.channels

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.ContentResolver
import android.content.Context
import android.media.AudioAttributes
import android.net.Uri
import androidx.annotation.RawRes
import androidx.core.app.NotificationManagerCompat
import com.alrolio.R

/**
 * A system notification channel for one channel type and one sound; its system id joins both.
 */
class Channel(val id: String, val sound: String, @RawRes val soundRes: Int) {
    val systemChannelId: String = "${id}_$sound"
}

/**
 * Holds the app's notification channels, one for each channel type (chat, transaction) and sound
 * (chat, general, transaction), and registers them with the system, each playing its sound.
 */
open class BaseChannelsManager(context: Context) {
    private val sounds = mapOf("chat" to R.raw.chat, "general" to R.raw.general, "transaction" to R.raw.transaction)

    val channels: List<Channel> =
        listOf(R.string.notification_channel_type_chat, R.string.notification_channel_type_transaction)
            .map { context.getString(it) }
            .flatMap { id -> sounds.map { (sound, soundRes) -> Channel(id, sound, soundRes) } }

    init {
        val audio = AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build()
        NotificationManagerCompat.from(context).createNotificationChannels(channels.map {
            NotificationChannel(it.systemChannelId, it.id, NotificationManager.IMPORTANCE_DEFAULT).apply {
                setSound(Uri.parse("${ContentResolver.SCHEME_ANDROID_RESOURCE}://${context.packageName}/${it.soundRes}"), audio)
            }
        })
    }

    fun getByIdAndSound(id: String, sound: String): Channel? = channels.firstOrNull { it.id == id && it.sound == sound }
}
