/*
 * Turns a card reader's callback listeners into Kotlin flows. subscribe registers two listeners on
 * the reader: one copies connection and power state into state flows, and the other sends
 * configuration update progress and manual reboot requests out as events. subscribe also starts a
 * coroutine that calls refreshStatus at a fixed interval. reset stops that coroutine, removes both
 * listeners and sets the state flows back to null. getCardReaderInfo wraps the reader's one-shot
 * attribute callback in a suspend call, and all coroutines run in the scope passed to the
 * constructor.
 */
package com.alrolio.post.fenterio.sdk.discovery

import com.fenterio.commerce.ECCError
import com.fenterio.commerce.ECLCardReaderAttributes
import com.fenterio.commerce.ECLCardReaderGetAttributesForInitializedCardReaderListener
import com.fenterio.commerce.ECLCardReaderInterface
import com.fenterio.commerce.ECLCardReaderUpdateOperation
import com.fenterio.commerce.ECLDeviceConnectionState
import com.fenterio.commerce.ECLDeviceInterface
import com.fenterio.commerce.ECLDevicePowerState
import com.alrolio.post.fenterio.sdk.discovery.exception.CardReaderInfoException
import com.alrolio.post.fenterio.sdk.discovery.listener.CardReaderStatusListenerAdapter
import com.alrolio.post.fenterio.sdk.discovery.listener.DeviceStatusListener
import com.alrolio.post.fenterio.sdk.discovery.model.FenterioCardReaderInfo
import com.alrolio.post.fenterio.sdk.discovery.model.FenterioCardReaderUpdateInfo
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlin.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import timber.log.Timber

abstract class WixCardReaderStateService(
    private val coroutineScope: CoroutineScope
) : CardReaderStateService {

    /**
     * Holds the single polling job; startPolling cancels any previous job first, so calling
     * subscribe twice does not leave two loops calling refreshStatus.
     */
    private var refreshStatusJob: Job? = null

    /**
     * Null means nothing has been reported since creation or since the last reset; a StateFlow
     * keeps only the latest value, so a new collector sees just the current state.
     */
    override val connectionStateFlow = MutableStateFlow<ECLDeviceConnectionState?>(null)
    override val devicePowerStateFlow = MutableStateFlow<ECLDevicePowerState?>(null)
    /**
     * Has no replay and no extra buffer, so an event emitted while nobody collects is not stored,
     * and emit suspends until every current subscriber has taken it.
     */
    override val cardReaderShouldManuallyRebootEvents = MutableSharedFlow<Unit>()
    override val cardReaderUpdateProgressFlow = MutableSharedFlow<FenterioCardReaderUpdateInfo>()

    private val cardReaderStateListener: CardReaderStatusListenerAdapter =
        object : CardReaderStatusListenerAdapter() {

            override fun cardReaderWillUpdateConfiguration(cardReader: ECLCardReaderInterface) {
                // Each callback launches its own coroutine because emit can suspend and the
                // listener callback cannot; since every event gets a separate launch, the order in
                // which collectors see Start, Progress and Finish depends on how the scope's
                // dispatcher schedules them.
                coroutineScope.launch {
                    cardReaderUpdateProgressFlow.emit(FenterioCardReaderUpdateInfo.Start)
                }
            }

            override fun cardReaderUpdateProgress(
                eclCardReaderInterface: ECLCardReaderInterface,
                percentComplete: Int,
                currentOperation: ECLCardReaderUpdateOperation
            ) {
                coroutineScope.launch {
                    cardReaderUpdateProgressFlow.emit(FenterioCardReaderUpdateInfo.Progress(percentComplete, currentOperation))
                }
            }

            override fun cardReaderUpdateSucceeded(cardReader: ECLCardReaderInterface) {
                coroutineScope.launch {
                    cardReaderUpdateProgressFlow.emit(FenterioCardReaderUpdateInfo.Finish)
                }
            }

            override fun cardReaderUpdateError(cardReader: ECLCardReaderInterface, error: ECCError) {
                coroutineScope.launch {
                    cardReaderUpdateProgressFlow.emit(FenterioCardReaderUpdateInfo.Error(error))
                }
            }

            override fun cardReaderShouldManuallyReboot(cardReader: ECLCardReaderInterface, didUpdate: Boolean) {
                // Only reboot requests with didUpdate set to true become events; a call with false
                // is dropped.
                if (didUpdate) {
                    coroutineScope.launch {
                        cardReaderShouldManuallyRebootEvents.emit(Unit)
                    }
                }
            }
        }

    private val statusListener: DeviceStatusListener = object : DeviceStatusListener() {
        override fun deviceConnectionStateChanged(
            device: ECLDeviceInterface,
            deviceConnectionState: ECLDeviceConnectionState
        ) {
            super.deviceConnectionStateChanged(device, deviceConnectionState)
            // Assigning a StateFlow value does not suspend, so no coroutine is needed here; a
            // value equal to the current one is not emitted again.
            connectionStateFlow.value = deviceConnectionState
        }

        override fun devicePowerStateChanged(device: ECLDeviceInterface, devicePowerState: ECLDevicePowerState) {
            super.devicePowerStateChanged(device, devicePowerState)
            devicePowerStateFlow.value = devicePowerState
        }
    }

    override fun subscribe(
        cardReaderInterface: ECLCardReaderInterface,
        refreshStatusInterval: Duration
    ) {
        Timber.d("[cr][state][fenterio] Subscribing to card reader: ${cardReaderInterface.name}")
        cardReaderInterface.apply {
            addStatusListener(statusListener)
            addConnectionListener(cardReaderStateListener)
        }

        // Listeners are attached before polling begins, so any status callbacks set off by the
        // first refreshStatus already have a receiver.
        startPolling(refreshStatusInterval, cardReaderInterface)
    }

    override fun reset(cardReaderInterface: ECLCardReaderInterface) {
        Timber.d("[cr][state][fenterio] Resetting card reader state service")
        stopPolling()
        cardReaderInterface.apply {
            removeStatusListener(statusListener)
            removeConnectionListener(cardReaderStateListener)
        }

        // Only the two state flows are cleared, because they are the only ones holding a value;
        // the update and reboot event flows keep nothing between emissions.
        connectionStateFlow.value = null
        devicePowerStateFlow.value = null
    }

    /**
     * Suspends until one of the two listener callbacks resumes the continuation. A second resume
     * would throw IllegalStateException, and if neither callback fires, the caller waits
     * indefinitely.
     */
    override suspend fun getCardReaderInfo(cardReaderInterface: ECLCardReaderInterface) =
        suspendCoroutine { cont ->
            cardReaderInterface.getAttributesForInitializedCardReader(
                false,
                false,
                object : ECLCardReaderGetAttributesForInitializedCardReaderListener {
                    override fun cardReaderGetAttributesForInitializedCardReaderSuccess(
                        cardReader: ECLCardReaderInterface,
                        cardReaderAttributes: ECLCardReaderAttributes
                    ) {
                        val model = cardReaderAttributes.model
                        val name = cardReaderAttributes.name
                        val serialNumber = cardReaderAttributes.serialNumber
                        val fenterioConfigVersion = cardReaderAttributes.fenterioConfigVersion

                        // The constructor takes the config version before the serial number, which
                        // is a different order from the local reads above.
                        cont.resume(FenterioCardReaderInfo(
                            model,
                            name,
                            fenterioConfigVersion,
                            serialNumber
                        ))
                    }

                    override fun cardReaderGetAttributesForInitializedCardReaderError(
                        cardReader: ECLCardReaderInterface,
                        error: ECCError
                    ) {
                        // The ECCError reaches the caller wrapped in CardReaderInfoException,
                        // thrown from the suspend call.
                        cont.resumeWithException(CardReaderInfoException(error))
                    }
                })
        }

    // Refreshes the reader status repeatedly until the job is cancelled
    private fun startPolling(refreshStatusInterval: Duration, cardReaderInterface: ECLCardReaderInterface) {
        Timber.d("[cr][state][fenterio] Start polling")
        stopPolling()
        // The loop refreshes first and then waits. With a 5-second interval, calls start at about
        // 0s, 5s and 10s, with each wait added after the refresh finishes. Cancellation ends the
        // loop at the delay, which is its only suspension point.
        refreshStatusJob = coroutineScope.launch {
            while (true) {
                cardReaderInterface.refreshStatus()
                delay(refreshStatusInterval)
            }
        }
    }

    private fun stopPolling() {
        Timber.d("[cr][state][fenterio] stop polling")
        // Cancelling a null job does nothing, so stopPolling can be called from startPolling and
        // reset even when no polling is running.
        refreshStatusJob?.cancel()
        refreshStatusJob = null
    }
}
