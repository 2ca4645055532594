package com.fenvevo.txresult.api.model

import java.math.BigDecimal

/**
 * What the Transaction Success screen shows. [currency] is an ISO 4217 code.
 */
data class TransactionSuccessScreenData(
    val totalAmount: BigDecimal,
    val currency: String,
    val transactionMetaData: TransactionMetaData,
    val additionalTransactionDetails: AdditionalTransactionDetails? = null,
)
