package com.alrolio.post.fenterio.sdk.register

import android.content.Context
import com.fenterio.commerce.ECLPaymentGatewayType
import com.fenterio.commerce.ECLServerType
import com.alrolio.post.fenterio.sdk.account.FenterioCredentialsProvider
import com.alrolio.post.fenterio.sdk.account.model.ConvergeCredentials
import com.alrolio.post.fenterio.sdk.account.model.FenterioCredentials
import com.alrolio.post.fenterio.sdk.account.model.UnifiedGatewayCredentials

/**
 * Reads the credentials from the app's "fenterio_credentials" preferences: "gateway" holds an
 * ECLPaymentGatewayType name (Converge or UnifiedGateway), "serverType" an ECLServerType name, and
 * each other key the credentials field of the same name. No gateway set means no credentials.
 */
class RegisterCredentialsProvider(private val context: Context) : FenterioCredentialsProvider {

    override suspend fun getCredentials(): FenterioCredentials? {
        val prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
        fun get(key: String) = prefs.getString(key, null).orEmpty()
        val serverType = prefs.getString("serverType", null)?.let(ECLServerType::valueOf)
        return when (prefs.getString("gateway", null)?.let(ECLPaymentGatewayType::valueOf)) {
            ECLPaymentGatewayType.Converge -> ConvergeCredentials(
                get("bmsUsername"), get("bmsPassword"), serverType ?: ECLServerType.PROD, get("merchantId"),
                get("userId"), get("pin"), get("partnerAppId"), get("vendorId"), get("vendorAppName"), get("vendorAppVersion"),
            )
            ECLPaymentGatewayType.UnifiedGateway -> UnifiedGatewayCredentials(
                get("bmsUsername"), get("bmsPassword"), serverType, get("userId"), get("userPassword"),
                get("terminalId"), get("accountId"), get("processorAccount"), get("vendorAppName"), get("vendorAppVersion"),
            )
            else -> null
        }
    }

    companion object {
        const val PREFERENCES = "fenterio_credentials"
    }
}
