/*
 * Configures the React Native host for the app: it runs JavaScript on the Hermes engine, switches
 * developer support off, takes the entry module name from a string resource, and assembles the
 * native module packages the bridge registers. getPackages joins a fixed list of package instances
 * with UiLibPackageList's packages and two optional lists. One optional list holds a Google Cast
 * package only when Google Play services report success, and the other is built by reflection and
 * is empty on failure. Three package instances live in public fields and are placed in the list,
 * so the list and outside callers share those exact objects, while the RNPerfLogger given to the
 * constructor goes to PerfLoggerPackage.
 */
package com.alrolio

import cl.json.RNSharePackage

import com.ReactNativeBlobUtil.ReactNativeBlobUtilPackage
import com.airbnb.android.react.lottie.LottiePackage
import com.authbrowser.AuthBrowserPackage
import com.brentvatne.react.ReactVideoPackage
import com.dylanvann.fastimage.FastImageViewPackage
import com.emeraldsanto.encryptedstorage.RNEncryptedStoragePackage
import com.facebook.hermes.reactexecutor.HermesExecutorFactory
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.JavaScriptExecutorFactory
import com.facebook.react.shell.MainReactPackage
import com.facebook.reactnative.androidsdk.FBSDKPackage
import com.google.android.gms.common.GoogleApiAvailability
import com.google.recaptchaenterprisereactnative.RecaptchaEnterpriseReactNativePackage
import com.horcrux.svg.SvgPackage
import com.learnium.RNDeviceInfo.RNDeviceInfo
import com.levelasquez.androidopensettings.AndroidOpenSettingsPackage
import com.mkuczera.RNReactNativeHapticFeedbackPackage
import com.mrousavy.mmkv.MmkvPackage
import com.oblador.keychain.KeychainPackage
import com.proyecto26.inappbrowser.RNInAppBrowserPackage
import com.reactcommunity.rndatetimepicker.RNDateTimePickerPackage
import com.reactlibrary.RNImageRounderPackage
import com.reactnative.googlecast.GoogleCastPackage
import com.reactnativecommunity.asyncstorage.AsyncStoragePackage
import com.reactnativecommunity.blurview.BlurViewPackage
import com.reactnativecommunity.cameraroll.CameraRollPackage
import com.reactnativecommunity.clipboard.ClipboardPackage
import com.reactnativecommunity.cookies.CookieManagerPackage
import com.reactnativecommunity.netinfo.NetInfoPackage
import com.reactnativecommunity.slider.ReactSliderPackage
import com.reactnativecommunity.webview.RNCWebViewPackage
import com.reactnativegooglesignin.RNGoogleSigninPackage
import com.reactnativekeyboardcontroller.KeyboardControllerPackage
import com.reactnativenavigation.NavigationApplication
import com.reactnativenavigation.react.NavigationPackage
import com.reactnativenavigation.react.NavigationReactNativeHost
import com.reactnativeperflogger.PerfLoggerPackage
import com.reactnativeperflogger.RNPerfLogger
import com.reactnativesharedstorage.SharedStoragePackage
import com.rnfs.RNFSPackage
import com.rnlineargradient.LinearGradientPackage
import com.rnmaps.maps.MapsPackage
import com.rssignaturecapture.RSSignatureCapturePackage
import com.swmansion.gesturehandler.RNGestureHandlerPackage
import com.swmansion.reanimated.ReanimatedPackage
import com.th3rdwave.safeareacontext.SafeAreaContextPackage
import com.vonovak.AddCalendarEventPackage
import com.alrolio.appinfo.AppInfoPackage
import com.alrolio.nativecomponents.appsettingsutils.AppSettingsUtilsPackage
import com.alrolio.nativecomponents.branded.BrandedAppsPackage
import com.alrolio.nativecomponents.cellulardata.CellularDataPackage
import com.alrolio.nativecomponents.i18n.WixRTLPackage
import com.alrolio.nativecomponents.interfacestyle.InterfaceStylePackage
import com.alrolio.nativecomponents.restartmanager.RestartAppManagerPackage
import com.alrolio.nativecomponents.rndevicedata.RNDeviceDataPackage
import com.alrolio.nativecomponents.scaleview.react.ScaleViewPackage
import com.alrolio.nativecomponents.sendcall.SendCallPackage
import com.alrolio.nativecomponents.sendsms.SendSMSPackage
import com.alrolio.nativecomponents.shareutils.ShareUtilsPackage
import com.alrolio.nativecomponents.smsreceiver.SMSReceiverPackage
import com.alrolio.nativecomponents.square.SquarePosPackage
import com.alrolio.nativecomponents.storeReviewManager.StoreReviewPackage
import com.alrolio.nativecomponents.utilities.UtilitiesPackage
import com.alrolio.reactnativenotifications.RNNotificationsPackage
import com.alrolio.reactnativeuilib.UiLibPackageList
import com.alrolio.rntextsize.WixRNTextSizePackage
import com.alrolio.social.RNSocialPackage
import com.alrolio.wixpagedcontacts.WixPagedContactsPackage
import com.wixreactnativewebbrowser.WixReactNativeWebBrowserPackage
import com.zmxv.RNSound.SoundPackage
import com.zoontek.rnpermissions.RNPermissionsPackage

import io.branch.rnbranch.RNBranchPackage
import io.invertase.firebase.app.ReactNativeFirebaseAppPackage
import io.sentry.android.core.SentryLogcatAdapter
import io.sentry.react.RNSentryPackage

import org.linusu.RNGetRandomValuesPackage
import org.pgsqlite.SQLitePluginPackage
import org.reactnative.maskedview.RNCMaskedViewPackage
import org.wonday.orientation.OrientationPackage
import org.wonday.pdf.RNPDFPackage

import wix.com.mediamanager.react_module.RNMediaManagerPackage

/**
 * navigationApplication goes to the base host, which exposes it as application. That context is
 * what RNNotificationsPackage, UiLibPackageList, the Play services check and the resource lookup
 * below use.
 */
class EngineRN constructor(
    navigationApplication: NavigationApplication,
    private val perfLogger: RNPerfLogger
) : NavigationReactNativeHost(navigationApplication) {
    /**
     * These are kept in fields and reused inside getPackages rather than built there, so every
     * list getPackages returns holds these same instances. stripePackage holds an EmptyPackage
     * instance under that name.
     */
    val appInfoPackage = AppInfoPackage()
    val smsPackage = SendSMSPackage()
    val stripePackage = EmptyPackage()

    /**
     * Hermes runs the bundle, so the JavaScript shipped with the app must be one Hermes can load.
     * Each call returns a new factory.
     */
    override fun getJavaScriptExecutorFactory(): JavaScriptExecutorFactory =
        HermesExecutorFactory()

    /**
     * The result keeps a fixed position order: the entries below come first, then UiLib's
     * packageList, then zero or one Google Cast package, then zero or one reflectively built
     * package. Apart from the three fields, each call builds fresh instances, and every
     * EmptyPackage entry is a separate object. For example, on a device without Play services
     * where reflection throws, the result is just the entries below plus UiLib's packages.
     */
    override fun getPackages(): List<ReactPackage> =
        listOf<ReactPackage>(
            MainReactPackage(),
            WixRTLPackage(),
            NavigationPackage(),
            BrandedAppsPackage(),
            RNGoogleSigninPackage(),
            RNImageRounderPackage(),
            RNDeviceInfo(),
            RNSocialPackage(),
            WixReactNativeWebBrowserPackage(),
            RNSharePackage(),
            ShareUtilsPackage(),
            RNNotificationsPackage(application),
            LinearGradientPackage(),
            RNCWebViewPackage(),
            SquarePosPackage("YOUR_SQUARE_APPLICATION_ID"),
            RNFSPackage(),
            LottiePackage(),
            AppSettingsUtilsPackage(),
            ScaleViewPackage(),
            SoundPackage(),
            RNGestureHandlerPackage(),
            StoreReviewPackage(),
            smsPackage,
            FBSDKPackage(),
            ReactVideoPackage(),
            RNSentryPackage(),
            RestartAppManagerPackage(),
            EmptyPackage(),
            AddCalendarEventPackage(),
            EmptyPackage(),
            RNBranchPackage(),
            RNMediaManagerPackage(),
            UtilitiesPackage(),
            WixRNTextSizePackage(),
            RNDeviceDataPackage(),
            SvgPackage(),
            SQLitePluginPackage(),
            AsyncStoragePackage(),
            MmkvPackage(),
            NetInfoPackage(),
            ReactSliderPackage(),
            WixPagedContactsPackage(),
            AndroidOpenSettingsPackage(),
            RNReactNativeHapticFeedbackPackage(),
            CameraRollPackage(),
            EmptyPackage(),
            RNDateTimePickerPackage(),
            ReactNativeFirebaseAppPackage(),
            EmptyPackage(),
            EmptyPackage(),
            ClipboardPackage(),
            EmptyPackage(),
            EmptyPackage(),
            EmptyPackage(),
            EmptyPackage(),
            PerfLoggerPackage(perfLogger),
            SendCallPackage(),
            appInfoPackage,
            CellularDataPackage(),
            CookieManagerPackage(),
            FastImageViewPackage(),
            MapsPackage(),
            SharedStoragePackage(),
            EmptyPackage(),
            OrientationPackage(),
            stripePackage,
            EmptyPackage(),
            EmptyPackage(),
            EmptyPackage(),
            RSSignatureCapturePackage(),
            EmptyPackage(),
            RNEncryptedStoragePackage(),
            EmptyPackage(),
            RNGetRandomValuesPackage(),
            EmptyPackage(),
            EmptyPackage(),
            InterfaceStylePackage(),
            ReanimatedPackage(),
            EmptyPackage(),
            RNPermissionsPackage(),
            RNPDFPackage(),
            ReactNativeBlobUtilPackage(),
            EmptyPackage(),
            RNInAppBrowserPackage(),
            BlurViewPackage(),
            KeychainPackage(),
            RecaptchaEnterpriseReactNativePackage(),
            EmptyPackage(),
            KeyboardControllerPackage(),
            EmptyPackage(),
            EmptyPackage(),
            EmptyPackage(),
            EmptyPackage(),
            RNCMaskedViewPackage(),
            SafeAreaContextPackage(),
            SMSReceiverPackage(),
            AuthBrowserPackage(),
        ) + UiLibPackageList(application).packageList + getPossibleGoogleCastPackage() + getLiveKitPackageIfAvailable()

    /**
     * Gates the cast module on Play services. Any result code other than ConnectionResult.SUCCESS,
     * such as a missing or outdated services install, yields an empty list, so GoogleCastPackage
     * is not registered on that device.
     */
    private fun getPossibleGoogleCastPackage(): List<ReactPackage> {
        return if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(application) == com.google.android.gms.common.ConnectionResult.SUCCESS) {
            listOf(GoogleCastPackage())
        } else {
            emptyList()
        }
    }

    // Built reflectively; any failure falls back to no package.
    private fun getLiveKitPackageIfAvailable(): List<ReactPackage> {
        // getConstructor needs a public no-argument constructor. A missing one raises
        // NoSuchMethodException, and a constructor that throws surfaces as
        // InvocationTargetException, and the general branch below handles both.
        return try {
            listOf(EmptyPackage::class.java.getConstructor().newInstance())
        } catch (e: ClassNotFoundException) {
            emptyList()
        } catch (e: Exception) {
            // Unlike the class-not-found branch, other failures are logged as a warning through
            // Sentry's logcat adapter before the empty list is returned, so package assembly still
            // completes.
            SentryLogcatAdapter.w("EngineRN", "Failed to create LiveKit package", e)
            emptyList()
        }
    }

    /**
     * With developer support off, the host does not offer the dev menu or load from a packager, so
     * the bundle packaged with the app is used.
     */
    override fun getUseDeveloperSupport(): Boolean = false

    /**
     * The name is read from the javascript_root string resource on each call, so it is set through
     * resources rather than in code.
     */
    override fun getJSMainModuleName(): String =
        application.resources.getString(R.string.javascript_root)
}
