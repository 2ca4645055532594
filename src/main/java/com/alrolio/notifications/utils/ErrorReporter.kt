package com.alrolio.notifications.utils

import android.util.Log
import io.sentry.Sentry

/**
 * Logs a notification error and sends it to Sentry, tagged with its type, with the payload as
 * extra data.
 */
object ErrorReporter {
    fun reportError(message: String, payload: String, type: String, e: Throwable) {
        Log.e(LOG_TAG, "$type: $message")
        Sentry.captureException(e) { scope ->
            scope.setTag("type", type)
            scope.setExtra("payload", payload)
        }
    }
}
