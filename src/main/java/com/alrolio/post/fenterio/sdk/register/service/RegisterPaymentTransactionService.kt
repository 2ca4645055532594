/*
 * Runs one card sale at a time and turns its callback result into a suspending return value.
 * execute builds the sale and tender and stores them in ongoing with a fresh listener. It then
 * hands all three to the inherited processing call. The listener clears ongoing, resumes the
 * caller with the result, and forwards progress updates to progressFlow. cancelTransaction reads
 * ongoing, so it acts only between that store and the result.
 */
package com.alrolio.post.fenterio.sdk.register.service

import com.fenterio.commerce.ECCError
import com.fenterio.commerce.ECLCardTenderInterface
import com.fenterio.commerce.ECLCurrencyTransactionInterface
import com.fenterio.commerce.ECLTransactionProgress
import com.fenterio.commerce.datatype.ECLMoney
import com.alrolio.post.fenterio.sdk.account.FenterioInitializer
import com.alrolio.post.fenterio.sdk.payment.WixPaymentTransactionService
import com.alrolio.post.fenterio.sdk.payment.listener.TransactionProcessingListener
import com.alrolio.post.fenterio.sdk.payment.model.PaymentTransactionResult
import com.alrolio.post.fenterio.sdk.register.listener.RegisterTransactionProcessingListener
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class RegisterPaymentTransactionService(fenterioInitializer: FenterioInitializer) :
    WixPaymentTransactionService(fenterioInitializer) {

    /**
     * With no replay and a one-slot buffer that drops the oldest value, tryEmit never fails. A
     * collector sees only progress emitted after it subscribed.
     */
    override val progressFlow =
        MutableSharedFlow<ECLTransactionProgress>(
            replay = 0,
            extraBufferCapacity = 1,
            onBufferOverflow = BufferOverflow.DROP_OLDEST
        )

    /**
     * The sale in progress with its tender and listener, for cancelTransaction; cleared by its
     * result.
     */
    private var ongoing: Triple<ECLCurrencyTransactionInterface, ECLCardTenderInterface, TransactionProcessingListener>? = null

    /**
     * Builds the sale and its card tender, processes them and suspends until the listener delivers
     * the single result.
     */
    override suspend fun execute(amount: ECLMoney, wixTransactionId: String): PaymentTransactionResult {
        val transaction = buildTransaction(amount, wixTransactionId)
        val tender = buildCardTender()
        return suspendCoroutine { cont ->
            val listener = createTransactionListener { ongoing = null; cont.resume(it) }
            // Stored before processing starts, so a cancel issued while the sale runs can find it.
            ongoing = Triple(transaction, tender, listener)
            // Calls the inherited three-argument overload, not this suspending method.
            execute(transaction, tender, listener)
        }
    }

    /**
     * Cancels the sale in progress; with none, there is nothing to cancel and no error.
     */
    override fun cancelTransaction(): ECCError? =
        ongoing?.let { (transaction, tender, listener) -> cancelTransaction(transaction, tender, listener) }

    override fun createTransactionListener(
        onTransactionResult: (PaymentTransactionResult) -> Unit
    ): TransactionProcessingListener {
        return object : RegisterTransactionProcessingListener(account) {
            override fun onTransactionResult(result: PaymentTransactionResult) {
                // This is the lambda from execute, which clears ongoing before resuming.
                onTransactionResult.invoke(result)
            }

            override fun onTransactionProgressChanged(progress: ECLTransactionProgress) {
                progressFlow.tryEmit(progress)
            }
        }
    }
}
