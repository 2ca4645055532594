package com.alrolio.post.fenterio.sdk.register.listener

import com.alrolio.post.fenterio.sdk.discovery.listener.CardReaderConnectionListener

/**
 * The app's card reader connection listener; the connection service overrides onConnectionResult.
 */
open class RegisterCardReaderConnectionListener : CardReaderConnectionListener()
