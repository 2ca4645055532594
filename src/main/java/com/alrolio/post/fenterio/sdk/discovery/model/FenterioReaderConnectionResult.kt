/*
 * Pairs a reader interface with an error. CardReaderConnectionListener always fills exactly one
 * and leaves the other null.
 */
package com.alrolio.post.fenterio.sdk.discovery.model

import com.fenterio.commerce.ECCError
import com.fenterio.commerce.ECLCardReaderInterface

data class FenterioReaderConnectionResult(
        val readerInterface: ECLCardReaderInterface?,
        val error: ECCError?,
)
