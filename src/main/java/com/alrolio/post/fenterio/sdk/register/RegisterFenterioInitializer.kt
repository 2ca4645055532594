/*
 * Passes the application, credentials provider and coroutine scope straight to FenterioInitializer
 * and overrides three of its members. One picks an account listener by the subtype of the
 * credentials. The other two do nothing.
 */
package com.alrolio.post.fenterio.sdk.register

import android.app.Application
import com.fenterio.commerce.ECLAccountListener
import com.fenterio.commerce.datatype.ECLConnectionCriteria
import com.alrolio.post.fenterio.sdk.account.FenterioCredentialsProvider
import com.alrolio.post.fenterio.sdk.account.FenterioInitializer
import com.alrolio.post.fenterio.sdk.account.PosAccountInitializationListener
import com.alrolio.post.fenterio.sdk.account.listener.CommerceConvergeAccountListener
import com.alrolio.post.fenterio.sdk.account.listener.CommerceUnifiedGatewayAccountListener
import com.alrolio.post.fenterio.sdk.account.model.ConvergeCredentials
import com.alrolio.post.fenterio.sdk.account.model.FenterioCredentials
import com.alrolio.post.fenterio.sdk.account.model.UnifiedGatewayCredentials
import kotlinx.coroutines.CoroutineScope

/**
 * The app's initializer: the account listener follows the gateway of the credentials, and the
 * connection criteria keep the SDK's defaults (every provider, connection and device type).
 */
class RegisterFenterioInitializer(
    application: Application,
    credentialsProvider: FenterioCredentialsProvider,
    coroutineScope: CoroutineScope,
) : FenterioInitializer(application, credentialsProvider, coroutineScope) {

    /**
     * The when needs no else branch because FenterioCredentials is sealed and both of its
     * subclasses are covered; a new subclass stops this compiling until it gets a branch here.
     * Each branch builds an anonymous subclass of its listener. The constructor parameter
     * application is not a property, so application here is a member inherited from
     * FenterioInitializer.
     */
    override fun createAccountListener(
        context: nornelin.content.Context,
        credentials: FenterioCredentials,
        posAccountInitializationListener: PosAccountInitializationListener,
    ): ECLAccountListener = when (credentials) {
        is ConvergeCredentials ->
            object : CommerceConvergeAccountListener(context, application, credentials, posAccountInitializationListener) {}
        is UnifiedGatewayCredentials ->
            object : CommerceUnifiedGatewayAccountListener(context, application, credentials, posAccountInitializationListener) {}
    }

    /**
     * Nothing is set up before initialization.
     */
    override fun onBeforeInitialize() = Unit

    /**
     * The builder is not touched, so no connection preference is added.
     */
    override fun onSetPreferredConnectionCriteria(criteriaBuilder: ECLConnectionCriteria.Builder) = Unit
}
