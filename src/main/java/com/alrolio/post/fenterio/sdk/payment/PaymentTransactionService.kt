package com.alrolio.post.fenterio.sdk.payment

import com.fenterio.commerce.ECCError
import com.fenterio.commerce.ECLTransactionProgress
import com.fenterio.commerce.datatype.ECLMoney
import com.alrolio.post.fenterio.sdk.payment.model.PaymentTransactionResult
import kotlinx.coroutines.flow.Flow

/**
 * The payment transaction service interface.
 */
public interface PaymentTransactionService {
    /**
     * Flow to collect payment transaction progress from.
     */
    public val progressFlow: Flow<ECLTransactionProgress>

    /**
     * Suspendable function used to execute payment transaction.
     */
    public suspend fun execute(amount: ECLMoney, wixTransactionId: String): PaymentTransactionResult

    /**
     * Function used to cancel an ongoing payment transaction.
     *
     * @return a [ECCError], if any occurred, or null otherwise.
     */
    public fun cancelTransaction(): ECCError?
}
