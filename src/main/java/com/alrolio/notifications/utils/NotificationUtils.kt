package com.alrolio.notifications.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.Spanned
import android.util.Log
import androidx.core.text.HtmlCompat
import com.alrolio.notifications.creators.SystemNotificationCreator
import com.alrolio.okhttp.interceptors.WixCookiesInterceptor
import com.alrolio.okhttp.interceptors.WixHeadersInterceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException

internal const val LOG_TAG = "WixNotifications"

fun logNotification(message: String) {
    Log.d(LOG_TAG, message)
}

/**
 * Notification text may carry simple HTML (bold, links, line breaks).
 */
fun html(text: String): Spanned = HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY)

/**
 * Fetches the icon at url with the app's cookies and headers, scaled to the large icon size.
 * Blocks the calling thread; throws when the download fails or is no image.
 */
fun downloadIconBitmap(url: String, context: Context): Bitmap {
    val client = OkHttpClient.Builder()
        .addInterceptor(WixCookiesInterceptor())
        .addInterceptor(WixHeadersInterceptor(context))
        .build()
    val bitmap = client.newCall(Request.Builder().url(url).build()).execute().use { response ->
        if (!response.isSuccessful) throw IOException("Icon download failed: ${response.code}")
        BitmapFactory.decodeStream(response.body!!.byteStream())
    } ?: throw IOException("Icon is no image: $url")
    val size = SystemNotificationCreator.SIZE_LARGE_ICON_PX
    return Bitmap.createScaledBitmap(bitmap, size, size, true)
}
