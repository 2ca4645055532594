/*
 * Exposes ScaleView to React Native as "ScaleView": each JS instance gets a new ScaleView, and the
 * fromImageTag and dismissEvent props are copied onto the view's fields whenever JS sets them.
 */
package com.alrolio.nativecomponents.scaleview.react

import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewManager
import com.facebook.react.uimanager.annotations.ReactProp
import com.alrolio.nativecomponents.scaleview.ScaleView

class ScaleViewManager : ViewManager<ScaleView>() {
    override fun getName(): String = "ScaleView"

    override fun createViewInstance(reactContext: ThemedReactContext): ScaleView = ScaleView(reactContext)

    @ReactProp(name = "fromImageTag")
    fun setFromImageTag(view: ScaleView, fromImageTag: Int) {
        view.fromImageTag = fromImageTag
    }

    @ReactProp(name = "dismissEvent")
    fun setDismissEvent(view: ScaleView, dismissEvent: String?) {
        view.dismissEvent = dismissEvent
    }
}
