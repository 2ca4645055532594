package com.alrolio.nativecomponents.square

import android.content.Intent
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.squareup.sdk.pos.ChargeRequest
import com.squareup.sdk.pos.CurrencyCode
import com.squareup.sdk.pos.PosSdk

/**
 * The Square Point of Sale React package, for the Square application id it is given.
 */
class SquarePosPackage(private val applicationId: String) : ReactPackage {

    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
        listOf(SquarePosModule(reactContext, applicationId))

    /**
     * Opens the Square app's charge screen for an amount, limited to the tenders JS names.
     */
    class SquarePosModule(private val reactContext: ReactApplicationContext, applicationId: String) : NativeModule {
        private val posClient = PosSdk.createClient(reactContext, applicationId)

        override fun getName(): String = "SquarePos"

        @ReactMethod
        fun startTransaction(amount: Int, currencyCode: String, tenderTypes: ReadableArray?) {
            val request = ChargeRequest.Builder(amount, CurrencyCode.valueOf(currencyCode))
                .restrictTendersTo(SquarePosTenderTypes.parseTenderType(tenderTypes))
                .build()
            reactContext.startActivity(posClient.createChargeIntent(request).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}
