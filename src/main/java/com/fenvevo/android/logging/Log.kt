package com.fenvevo.android.logging

/**
 * The module's logger: writes to Android's log under one tag.
 */
object Log {
    private const val TAG = "fenvevo"

    fun w(message: String) {
        android.util.Log.w(TAG, message)
    }
}
