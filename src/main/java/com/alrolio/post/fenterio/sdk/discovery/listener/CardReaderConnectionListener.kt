/*
 * Reduces the reader SDK's connection callbacks to one result: success carries the initialized
 * reader, and failure carries the error. Whichever of the two arrives first wins. Subclasses
 * override onConnectionResult to receive it. The connected-and-will-initialize step is only
 * logged, and all other listener callbacks keep the adapter's empty bodies.
 */
package com.alrolio.post.fenterio.sdk.discovery.listener

import com.fenterio.commerce.ECCError
import com.fenterio.commerce.ECLCardReaderInterface
import com.fenterio.commerce.datatype.ECLDeviceConnectionChangeReason
import com.alrolio.post.fenterio.sdk.discovery.model.FenterioReaderConnectionResult
import java.util.concurrent.atomic.AtomicBoolean
import timber.log.Timber

open class CardReaderConnectionListener : CardReaderStatusListenerAdapter() {

    /**
     * Set by whichever outcome callback runs first and never reset, so each instance reports at
     * most one result in its lifetime.
     */
    private val hasDeliveredResult = AtomicBoolean(false)

    override fun cardReaderConnectedAndWillInitialize(cardReader: ECLCardReaderInterface) {
        Timber.d("[cr][connect][fenterio] Card reader connected and will initialize: ${cardReader.name}")
    }

    override fun cardReaderInitialized(
            cardReader: ECLCardReaderInterface,
            reason: ECLDeviceConnectionChangeReason,
    ) {
        Timber.d("[cr][connect][fenterio] Card reader initialized: ${cardReader.name}, reason: $reason")
        // The atomic compare-and-set lets exactly one caller through, even if callbacks race on
        // different threads. For example, an error that follows a successful initialization is
        // logged and dropped.
        if (hasDeliveredResult.compareAndSet(false, true)) {
            onConnectionResult(FenterioReaderConnectionResult(cardReader, null))
        } else {
            Timber.d("[cr][connect][fenterio] Ignoring duplicate cardReaderInitialized callback for: ${cardReader.name}")
        }
    }

    override fun cardReaderConnectionOrInitializationError(
            cardReader: ECLCardReaderInterface,
            error: ECCError,
    ) {
        Timber.d("[cr][connect][fenterio] Card reader connection or initialization error %s, error: %s, errorMsg: %s", cardReader.name, error, error.errorMessage)
        if (hasDeliveredResult.compareAndSet(false, true)) {
            onConnectionResult(FenterioReaderConnectionResult(null, error))
        } else {
            Timber.d("[cr][connect][fenterio] Ignoring duplicate cardReaderConnectionOrInitializationError callback for: ${cardReader.name}")
        }
    }

    /**
     * Called at most once per instance, with exactly one of reader or error non-null.
     */
    open fun onConnectionResult(result: FenterioReaderConnectionResult) {}
}
