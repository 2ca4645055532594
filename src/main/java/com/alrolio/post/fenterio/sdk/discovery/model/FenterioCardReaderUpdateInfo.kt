/*
 * Models the stages of a card reader update: start, progress as a percent with the current
 * operation, finish, or an SDK error.
 */
package com.alrolio.post.fenterio.sdk.discovery.model

import com.fenterio.commerce.ECCError
import com.fenterio.commerce.ECLCardReaderUpdateOperation

sealed class FenterioCardReaderUpdateInfo {
    object Start : FenterioCardReaderUpdateInfo()
    object Finish : FenterioCardReaderUpdateInfo()
    data class Progress(val percent: Int, val currentOperation: ECLCardReaderUpdateOperation) : FenterioCardReaderUpdateInfo()
    data class Error(val error: ECCError) : FenterioCardReaderUpdateInfo()
}
