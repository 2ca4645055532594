/*
 * Suspends the caller until the selected card reader is connected or reports why it could not be.
 * connect selects the reader by name for the one connection type the subclass supplies and returns
 * at once if the reader is already connected and initialized. Otherwise it registers a
 * subclass-built listener whose callback unregisters itself and resumes the coroutine with the
 * result, and a missing reader resumes with an ECLCardReaderCannotSelect error.
 */
package com.alrolio.post.fenterio.sdk.discovery

import com.fenterio.commerce.ECLCardReaderInterface
import com.fenterio.commerce.ECLCommerceError
import com.alrolio.post.fenterio.sdk.account.FenterioInitializedAccountAware
import com.alrolio.post.fenterio.sdk.account.FenterioInitializer
import com.alrolio.post.fenterio.sdk.discovery.listener.CardReaderConnectionListener
import com.alrolio.post.fenterio.sdk.discovery.model.FenterioDiscoveredReader
import com.alrolio.post.fenterio.sdk.discovery.model.FenterioReaderConnectionResult

import java.util.EnumSet

import kotlin.coroutines.resume

import kotlinx.coroutines.suspendCancellableCoroutine

import timber.log.Timber

abstract class WixConnectCardReaderService(
    private val initializer: FenterioInitializer
) : ConnectCardReaderService, FenterioInitializedAccountAware by initializer {

    /**
     * The callback resumes the continuation, so it must be invoked at most once per connect.
     */
    abstract fun createCardReaderListener(
        onReaderConnectionResult: (FenterioReaderConnectionResult) -> Unit
    ): CardReaderConnectionListener

    override suspend fun connect(
        cardReader: FenterioDiscoveredReader
    ): FenterioReaderConnectionResult {
        return suspendCancellableCoroutine { cont ->
            Timber.d("[cr][connect][fenterio] connectCardReader ${cardReader.name}")

            val accountInterface = account
            (accountInterface.cardReaders.selectDevice(
                cardReader.name,
                EnumSet.of(connectionType)
            ))?.let { rawCardReaderInterface: ECLCardReaderInterface ->
                if (rawCardReaderInterface.isConnectedAndInitialized()) {
                    Timber.d("[cr][connect][fenterio] Card reader ${cardReader.name} is already connected and initialized.")
                    // No listener is registered on this path, so there is nothing to remove.
                    cont.resume(
                        FenterioReaderConnectionResult(rawCardReaderInterface, null)
                    )
                } else {
                    // Declared first so the callback below can refer to the listener it belongs to
                    // and remove it before resuming.
                    var listener: CardReaderConnectionListener? = null
                    listener = createCardReaderListener {
                        listener?.let {
                            Timber.d("[cr][state][fenterio] removeConnectionListener for card reader: ${cardReader.name}")
                            rawCardReaderInterface.removeConnectionListener(it)
                        }
                        cont.resume(it)
                    }
                    // Cancelling the waiting coroutine unregisters the listener, so a late result
                    // does not reach a finished continuation.
                    cont.invokeOnCancellation {
                        Timber.d("[cr][state][fenterio] invokeOnCancellation removeConnectionListener for card reader: ${cardReader.name}")
                        rawCardReaderInterface.removeConnectionListener(listener)
                    }

                    // Registered before connectAndInitialize, so a result reported during that
                    // call is not missed.
                    rawCardReaderInterface.addConnectionListener(listener)

                    Timber.d("[cr][connect][fenterio] Connecting to card reader: ${cardReader.name}")
                    onBeforeConnectAndInitialize(rawCardReaderInterface)
                    rawCardReaderInterface.connectAndInitialize(true)
                }
            } ?: cont.resume(
                FenterioReaderConnectionResult(null, ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderCannotSelect))
            )
        }
    }

    /**
     * Hook run on the reader just before connectAndInitialize, after the listener has been
     * registered.
     */
    abstract fun onBeforeConnectAndInitialize(cardReaderInterface: ECLCardReaderInterface)

}
