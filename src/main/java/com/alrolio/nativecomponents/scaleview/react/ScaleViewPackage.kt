/*
 * Registers ScaleViewManager with React Native, building a new manager each time React asks this
 * package for its view managers.
 */
package com.alrolio.nativecomponents.scaleview.react

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/**
 * The scale view's React package.
 */
class ScaleViewPackage : ReactPackage {
    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*>> =
        listOf(ScaleViewManager())
}
