/*
 * Sends named events to JavaScript through React Native's device event emitter module with no
 * payload; a null event name sends nothing.
 */
package com.alrolio.nativecomponents.scaleview.react

import com.facebook.react.bridge.ReactContext
import com.facebook.react.modules.core.DeviceEventManagerModule

class EventEmitter(reactContext: ReactContext) {

    private val emitter =
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)

    fun emitDismissEvent(event: String?) {
        event?.let { emitter.emit(it, null) }
    }
}
