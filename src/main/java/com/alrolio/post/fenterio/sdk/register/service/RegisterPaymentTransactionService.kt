package com.alrolio.post.fenterio.sdk.register.service

import com.fenterio.commerce.ECLTransactionProgress
import com.alrolio.post.fenterio.sdk.account.FenterioInitializer
import com.alrolio.post.fenterio.sdk.payment.WixPaymentTransactionService
import com.alrolio.post.fenterio.sdk.payment.listener.TransactionProcessingListener
import com.alrolio.post.fenterio.sdk.payment.model.PaymentTransactionResult
import com.alrolio.post.fenterio.sdk.register.listener.RegisterTransactionProcessingListener
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow

abstract class RegisterPaymentTransactionService(fenterioInitializer: FenterioInitializer) :
    WixPaymentTransactionService(fenterioInitializer) {

    /**
     * No replay, so late collectors miss earlier progress. One buffer slot with DROP_OLDEST means
     * a slow collector sees only the newest value.
     */
    override val progressFlow =
        MutableSharedFlow<ECLTransactionProgress>(
            replay = 0,
            extraBufferCapacity = 1,
            onBufferOverflow = BufferOverflow.DROP_OLDEST
        )

    override fun createTransactionListener(
        onTransactionResult: (PaymentTransactionResult) -> Unit
    ): TransactionProcessingListener {
        return object : RegisterTransactionProcessingListener(account) {
            override fun onTransactionResult(result: PaymentTransactionResult) {
                onTransactionResult.invoke(result)
            }

            override fun onTransactionProgressChanged(progress: ECLTransactionProgress) {
                // With DROP_OLDEST, tryEmit never suspends or fails, so this SDK callback never
                // blocks.
                progressFlow.tryEmit(progress)
            }
        }
    }
}
