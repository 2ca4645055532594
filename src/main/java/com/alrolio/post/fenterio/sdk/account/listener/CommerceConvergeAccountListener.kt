/*
 * Specializes the base account listener for a Converge account. Each identity value the SDK
 * requests is read from ConvergeCredentials and wrapped as sensitive data, and the server type
 * comes straight from those credentials. On initialization it applies debit-network preferences
 * when they are non-empty, then runs the base setup.
 */
package com.alrolio.post.fenterio.sdk.account.listener

import android.app.Application

import com.fenterio.commerce.ECCSensitiveData
import com.fenterio.commerce.ECLAccountInterface
import com.fenterio.commerce.ECLConvergeAccountListener
import com.fenterio.commerce.ECLServerType
import com.fenterio.commerce.datatype.debit.ECLDebitNetworkPreferences
import com.alrolio.post.fenterio.sdk.account.PosAccountInitializationListener
import com.alrolio.post.fenterio.sdk.account.model.ConvergeCredentials

import nornelin.content.Context

/**
 * Narrowing credentials to ConvergeCredentials lets the getters read Converge fields, while the
 * base class sees the same object.
 */
abstract class CommerceConvergeAccountListener(
    context: Context,
    application: Application,
    override val credentials: ConvergeCredentials,
    posAccountInitializationListener: PosAccountInitializationListener
) :
    CommerceAccountListener(context, application, credentials, posAccountInitializationListener),
    ECLConvergeAccountListener {

    override fun getServerType(): ECLServerType {
        return credentials.serverType
    }

    override fun getMerchantId(account: ECLAccountInterface?) = ECCSensitiveData(credentials.merchantId)

    override fun getUserId(account: ECLAccountInterface?): ECCSensitiveData = ECCSensitiveData(credentials.userId)

    override fun getPin(account: ECLAccountInterface?): ECCSensitiveData = ECCSensitiveData(credentials.pin)

    override fun getPartnerAppId(account: ECLAccountInterface?): ECCSensitiveData = ECCSensitiveData(credentials.partnerAppId)

    override fun getVendorId(account: ECLAccountInterface?) = ECCSensitiveData(credentials.vendorId)

    override fun getVendorAppName(account: ECLAccountInterface?) = ECCSensitiveData(credentials.vendorAppName)

    override fun getVendorAppVersion(account: ECLAccountInterface?) = ECCSensitiveData(credentials.vendorAppVersion)

    /**
     * Preferences must be applied before super, because the base method notifies the POS listener
     * at its end. When the preferences are non-empty, this path also needs a non-null account.
     */
    override fun accountDidInitialize(account: ECLAccountInterface?) {
        val preferences = ECLDebitNetworkPreferences()
        if (!preferences.isEmpty()) {
            account!!.overrideDebitNetworkPreferences(preferences);
        }
        super.accountDidInitialize(account)
    }

    /**
     * Delegates to the base class, which returns null.
     */
    override fun getStoreAndForwardListener() = super.getStoreAndForwardListener()
}
