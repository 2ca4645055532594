package com.alrolio.post.fenterio.sdk.discovery

import com.fenterio.commerce.datatype.ECLConnectionType
import com.alrolio.post.fenterio.sdk.discovery.model.FenterioDiscoveredReader
import com.alrolio.post.fenterio.sdk.discovery.model.FenterioReaderConnectionResult

/**
 * Service responsible for connecting to a card reader.
 */
interface ConnectCardReaderService {

    /**
     * Connection type to use when connecting to card readers
     */
    val connectionType: ECLConnectionType

    /**
     * Connect to the given card reader.
     */
    suspend fun connect(cardReader: FenterioDiscoveredReader): FenterioReaderConnectionResult

}
