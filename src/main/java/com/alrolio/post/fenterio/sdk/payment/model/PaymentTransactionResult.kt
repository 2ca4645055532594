package com.alrolio.post.fenterio.sdk.payment.model

import com.fenterio.commerce.ECCError
import com.fenterio.commerce.ECLTransactionOutcome

/**
 * The single result of a payment transaction: the outcome when it completed, the errors when it
 * failed.
 */
data class PaymentTransactionResult(
    val identifier: String?,
    val errors: List<ECCError>,
    val transactionOutcome: ECLTransactionOutcome?,
)
