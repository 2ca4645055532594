/*
 * Binds the shared card reader state service to the given coroutine scope, adding no behaviour.
 */
package com.alrolio.post.fenterio.sdk.register.service

import com.alrolio.post.fenterio.sdk.discovery.WixCardReaderStateService
import kotlinx.coroutines.CoroutineScope

class RegisterCardReaderStateService(coroutineScope: CoroutineScope) :
    WixCardReaderStateService(coroutineScope)
