package com.alrolio

import android.content.Context
import com.alrolio.notifications.WixPushNotificationsDrawer
import com.alrolio.reactnativenotifications.core.AppLaunchHelper
import com.alrolio.reactnativenotifications.core.notificationdrawer.INotificationsDrawerApplication
import com.facebook.react.ReactNativeHost
import com.reactnativenavigation.NavigationApplication
import com.reactnativeperflogger.RNPerfLogger

/**
 * The app's Application: it creates the React Native host once and hands it out.
 */
class MainApplication : NavigationApplication(), INotificationsDrawerApplication {
    val perfLogger = RNPerfLogger()

    private val engine: EngineRN by lazy { EngineRN(this, perfLogger) }

    override fun onCreate() {
        super.onCreate()
        perfLogger.logMarker("APP_ON_CREATE")
    }

    override fun getReactNativeHost(): ReactNativeHost = engine

    override fun getPushNotificationsDrawer(context: Context, defaultAppLaunchHelper: AppLaunchHelper) = WixPushNotificationsDrawer(context)
}
