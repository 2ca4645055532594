/*
 * Passes the initializer and Android application to the shared card reader discovery service,
 * adding no behaviour of its own.
 */
package com.alrolio.post.fenterio.sdk.register.service

import android.app.Application
import com.alrolio.post.fenterio.sdk.account.FenterioInitializer
import com.alrolio.post.fenterio.sdk.discovery.WixCardReaderDiscoveryService

class RegisterDiscoveryService(
    initializer: FenterioInitializer,
    application: Application
) : WixCardReaderDiscoveryService(initializer, application)
