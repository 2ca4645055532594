/*
 * Implements every ECLCardReaderListener callback as an empty method, so subclasses override only
 * the events they handle. The class is open and holds no state. Any callback a subclass does not
 * override is silently ignored, including disconnects, resets, configuration updates, reboots and
 * keystore requests.
 */
package com.alrolio.post.fenterio.sdk.discovery.listener

import com.fenterio.commerce.ECCError
import com.fenterio.commerce.ECLCardReaderInterface
import com.fenterio.commerce.ECLCardReaderListener
import com.fenterio.commerce.ECLCardReaderUpdateOperation
import com.fenterio.commerce.ECLTransactionProgress
import com.fenterio.commerce.datatype.ECLDeviceConnectionChangeReason

open class CardReaderStatusListenerAdapter : ECLCardReaderListener {

    override fun cardReaderConnectedAndWillInitialize(cardReader: ECLCardReaderInterface) {}

    override fun cardReaderInitialized(cardReader: ECLCardReaderInterface, reason: ECLDeviceConnectionChangeReason) {}

    override fun cardReaderConnectionOrInitializationError(cardReader: ECLCardReaderInterface, error: ECCError) {}

    /**
     * Both isStillTransacting and reason are discarded here. A subclass must override this to
     * react to a disconnect during a transaction.
     */
    override fun cardReaderDisconnected(cardReader: ECLCardReaderInterface, isStillTransacting: Boolean, reason: ECLDeviceConnectionChangeReason) {}

    override fun cardReaderProgress(cardReader: ECLCardReaderInterface, progress: ECLTransactionProgress) {}

    override fun cardReaderWillReset(cardReader: ECLCardReaderInterface) {}

    override fun cardReaderResetError(cardReader: ECLCardReaderInterface, error: ECCError) {}

    override fun cardReaderDidReset(cardReader: ECLCardReaderInterface) {}

    override fun cardReaderReconnect(eclCardReaderInterface: ECLCardReaderInterface) {}

    override fun cardReaderWillUpdateConfiguration(cardReader: ECLCardReaderInterface) {}

    override fun cardReaderUpdateError(cardReader: ECLCardReaderInterface, error: ECCError) {}

    /**
     * As with every method here, the reboot request and its didUpdate flag go nowhere unless a
     * subclass overrides this.
     */
    override fun cardReaderShouldManuallyReboot(cardReader: ECLCardReaderInterface, didUpdate: Boolean) {}

    override fun cardReaderRequiresKeystoreInfoUpdate(cardReader: ECLCardReaderInterface) {}

    /**
     * Each report gives a percentage and the operation under way. A subclass must override this to
     * pass either value on.
     */
    override fun cardReaderUpdateProgress(eclCardReaderInterface: ECLCardReaderInterface, percentComplete: Int, currentOperation: ECLCardReaderUpdateOperation) {}

    override fun cardReaderUpdateSucceeded(cardReader: ECLCardReaderInterface) {}

    override fun cardReaderWillReboot(cardReader: ECLCardReaderInterface) {}

    override fun cardReaderRebootError(cardReader: ECLCardReaderInterface, error: ECCError) {}
}
