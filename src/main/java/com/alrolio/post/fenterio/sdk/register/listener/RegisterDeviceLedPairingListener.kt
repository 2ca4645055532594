/*
 * Implements ECLDeviceLedPairingListener by writing each of its four callbacks to Timber under one
 * tag prefix, so that a pairing can be followed in the log.
 */
package com.alrolio.post.fenterio.sdk.register.listener

import com.fenterio.commerce.ECCError
import com.fenterio.commerce.ECLDeviceInterface
import com.fenterio.commerce.ECLDeviceLedPairingListener
import com.fenterio.commerce.ECLLedDevicePairingConfirmationInterface
import com.fenterio.commerce.ECLTransactionProgress
import timber.log.Timber

/**
 * Logs the pairing callbacks; the connection service overrides deviceLedPairingSequence to prompt.
 */
open class RegisterDeviceLedPairingListener : ECLDeviceLedPairingListener {

    override fun deviceLedPairingSequence(
        device: ECLDeviceInterface?,
        ledSequence: MutableList<Any?>?,
        confirmationInterface: ECLLedDevicePairingConfirmationInterface?,
    ) {
        // confirmationInterface is not used, so this class on its own never answers a pairing.
        Timber.d("[cr][connect][fenterio] LED pairing sequence: $device, sequence: $ledSequence")
    }

    override fun deviceOperationCompleted(device: ECLDeviceInterface?, result: String?) {
        Timber.d("[cr][connect][fenterio] Pairing completed: $device, result: $result")
    }

    override fun deviceOperationError(device: ECLDeviceInterface?, error: ECCError?) {
        // Only the error's debugDescription is logged. A null error is logged as the text null.
        Timber.e("[cr][connect][fenterio] Pairing error: $device, error: ${error?.debugDescription}")
    }

    override fun deviceOperationProgress(device: ECLDeviceInterface?, eventArgument: ECLTransactionProgress?) {
        Timber.d("[cr][connect][fenterio] Pairing progress: $device, progress: $eventArgument")
    }
}
