package com.alrolio.post.fenterio.sdk.discovery

import com.alrolio.post.fenterio.sdk.discovery.model.FenterioDiscoveredReader

import kotlinx.coroutines.flow.Flow

/**
 * Service responsible for discovering card readers.
 */

interface CardReaderDiscoveryService {

    /**
     * Discover card readers.
     * The search does not start until the returned Flow is collected,
     * so make sure to collect it in order to trigger the search.
     *
     * @param forceToDisconnect Force device disconnect
     * @param timeoutInSeconds Discovery timeout in seconds
     *
     * @return A flow with the discovered card readers
     */
    fun discover(
        forceToDisconnect: Boolean,
        timeoutInSeconds: Int
    ): Flow<FenterioDiscoveredReader>

}
