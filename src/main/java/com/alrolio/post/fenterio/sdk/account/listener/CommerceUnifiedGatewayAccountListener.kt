/*
 * Specializes the base account listener for a unified-gateway account. Each SDK credential request
 * maps onto a UnifiedGatewayCredentials field, wrapped in a new ECCSensitiveData on every call.
 * Initialization, certificate handling and settings storage are inherited unchanged.
 */
package com.alrolio.post.fenterio.sdk.account.listener

import android.app.Application

import com.fenterio.commerce.ECCSensitiveData
import com.fenterio.commerce.ECCSensitiveDataInterface
import com.fenterio.commerce.ECLAccountInterface
import com.fenterio.commerce.ECLServerType
import com.fenterio.commerce.ECLUnifiedGatewayAccountListener
import com.alrolio.post.fenterio.sdk.account.PosAccountInitializationListener
import com.alrolio.post.fenterio.sdk.account.model.UnifiedGatewayCredentials

import nornelin.content.Context

abstract class CommerceUnifiedGatewayAccountListener(
    context: Context,
    application: Application,
    override val credentials: UnifiedGatewayCredentials,
    posAccountInitializationListener: PosAccountInitializationListener
) :
    CommerceAccountListener(context, application, credentials, posAccountInitializationListener),
    ECLUnifiedGatewayAccountListener {

    /**
     * Returns the credentials' server type as is; the declared type allows null.
     */
    override fun getServerType(): ECLServerType? = credentials.serverType

    /**
     * The merchant alias is taken from userId and the secret key from userPassword, so those two
     * fields must hold the gateway alias and key.
     */
    override fun getMerchantAlias(account: ECLAccountInterface?): ECCSensitiveDataInterface? = ECCSensitiveData(credentials.userId)

    override fun getMerchantSecretKey(account: ECLAccountInterface?): ECCSensitiveDataInterface? = ECCSensitiveData(credentials.userPassword)

    override fun getSelectedTerminalId(account: ECLAccountInterface?): ECCSensitiveDataInterface? = ECCSensitiveData(credentials.terminalId)

    override fun getSelectedAccountId(account: ECLAccountInterface?): ECCSensitiveDataInterface? = ECCSensitiveData(credentials.accountId)

    override fun getProcessorAccountId(account: ECLAccountInterface?): ECCSensitiveDataInterface? = ECCSensitiveData(credentials.processorAccount)

    override fun getVendorAppName(account: ECLAccountInterface?): ECCSensitiveDataInterface? = ECCSensitiveData(credentials.vendorAppName)

    override fun getVendorAppVersion(account: ECLAccountInterface?): ECCSensitiveDataInterface? = ECCSensitiveData(credentials.vendorAppVersion)
}
