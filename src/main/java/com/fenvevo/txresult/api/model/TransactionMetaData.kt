package com.fenvevo.txresult.api.model

/**
 * Identifies the transaction whose receipt is printed.
 */
data class TransactionMetaData(
    val transactionCode: String?,
)
