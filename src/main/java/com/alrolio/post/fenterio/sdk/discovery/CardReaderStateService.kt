/*
 * Declares how callers observe and manage a card reader's state: two StateFlows hold its
 * connection and power state, and their nullable types allow for no current value. Two plain Flows
 * carry update progress and manual-reboot events, and each function acts on a given
 * ECLCardReaderInterface.
 */
package com.alrolio.post.fenterio.sdk.discovery

import com.fenterio.commerce.ECLCardReaderInterface
import com.fenterio.commerce.ECLDeviceConnectionState
import com.fenterio.commerce.ECLDevicePowerState
import com.alrolio.post.fenterio.sdk.discovery.model.FenterioCardReaderInfo
import com.alrolio.post.fenterio.sdk.discovery.model.FenterioCardReaderUpdateInfo

import kotlin.time.Duration

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

interface CardReaderStateService {

    val connectionStateFlow: StateFlow<ECLDeviceConnectionState?>

    val devicePowerStateFlow: StateFlow<ECLDevicePowerState?>

    val cardReaderUpdateProgressFlow: Flow<FenterioCardReaderUpdateInfo>

    val cardReaderShouldManuallyRebootEvents: Flow<Unit>

    suspend fun getCardReaderInfo(cardReaderInterface: ECLCardReaderInterface): FenterioCardReaderInfo

    /**
     * refreshStatusInterval is a kotlin.time Duration, so callers pass a typed interval rather
     * than raw milliseconds.
     */
    fun subscribe(
        cardReaderInterface: ECLCardReaderInterface,
        refreshStatusInterval: Duration
    )

    fun reset(cardReaderInterface: ECLCardReaderInterface)

}
