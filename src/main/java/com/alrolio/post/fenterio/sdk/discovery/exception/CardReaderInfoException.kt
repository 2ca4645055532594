/*
 * Wraps an ECCError in an unchecked exception that takes the error's message as its own.
 */
package com.alrolio.post.fenterio.sdk.discovery.exception

import androidx.annotation.Keep
import com.fenterio.commerce.ECCError

@Keep
class CardReaderInfoException(
        val eccError: ECCError,
) : RuntimeException(eccError.errorMessage)
