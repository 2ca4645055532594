package com.alrolio.post.fenterio.sdk.register.listener

import com.fenterio.commerce.ECLAccountInterface
import com.alrolio.post.fenterio.sdk.payment.listener.TransactionProcessingListener

/**
 * The app's transaction listener; the payment service overrides its result and progress hooks.
 */
abstract class RegisterTransactionProcessingListener(account: ECLAccountInterface) :
    TransactionProcessingListener(account)
