package com.alrolio

import android.content.Context
import com.alrolio.notifications.WixPushNotificationsDrawer
import com.alrolio.reactnativenotifications.core.AppLaunchHelper
import com.alrolio.reactnativenotifications.core.notificationdrawer.INotificationsDrawerApplication
import com.alrolio.post.fenterio.sdk.register.RegisterCredentialsProvider
import com.alrolio.post.fenterio.sdk.register.RegisterFenterioInitializer
import com.alrolio.post.fenterio.sdk.register.model.FenterioLedColor
import com.alrolio.post.fenterio.sdk.register.service.RegisterCardReaderStateService
import com.alrolio.post.fenterio.sdk.register.service.RegisterDiscoveryService
import com.alrolio.post.fenterio.sdk.register.service.RegisterPaymentTransactionService
import com.alrolio.post.fenterio.sdk.register.service.RegistryConnectionService
import com.facebook.react.ReactNativeHost
import com.fenterio.commerce.ECLLedDevicePairingConfirmationInterface
import com.reactnativenavigation.NavigationApplication
import com.reactnativeperflogger.RNPerfLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The app's Application: it creates the React Native host and the card payment services once and
 * hands them out.
 */
class MainApplication : NavigationApplication(), INotificationsDrawerApplication {
    val perfLogger = RNPerfLogger()

    private val engine: EngineRN by lazy { EngineRN(this, perfLogger) }

    private val paymentScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /** The SDK account, for the credentials that the "fenterio_credentials" preferences hold. */
    val fenterioInitializer by lazy { RegisterFenterioInitializer(this, RegisterCredentialsProvider(this), paymentScope) }
    val cardReaderDiscoveryService by lazy { RegisterDiscoveryService(fenterioInitializer, this) }

    /** The colours of each step of the last LED pairing sequence, for the screen. */
    val ledPairingSequence = MutableStateFlow<List<Set<FenterioLedColor>>>(emptyList())
    /** The last prompt's answer, held for the user to confirm once the reader shows the same colours. */
    val ledPairingConfirmation = MutableStateFlow<ECLLedDevicePairingConfirmationInterface?>(null)
    val connectCardReaderService by lazy {
        object : RegistryConnectionService(fenterioInitializer) {
            override fun onLedPairingPrompt(confirmationInterface: ECLLedDevicePairingConfirmationInterface, ledSequence: List<Set<FenterioLedColor>>, cardReaderName: String) {
                ledPairingSequence.value = ledSequence
                ledPairingConfirmation.value = confirmationInterface
            }
        }
    }
    val cardReaderStateService by lazy { RegisterCardReaderStateService(paymentScope) }
    val paymentTransactionService by lazy { RegisterPaymentTransactionService(fenterioInitializer) }

    override fun onCreate() {
        super.onCreate()
        perfLogger.logMarker("APP_ON_CREATE")
    }

    override fun getReactNativeHost(): ReactNativeHost = engine

    override fun getPushNotificationsDrawer(context: Context, defaultAppLaunchHelper: AppLaunchHelper) = WixPushNotificationsDrawer(context)
}
