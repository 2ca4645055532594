/*
 * Extra amounts a success screen may show: cash paid with change back, or a tip.
 */
package com.fenvevo.txresult.api.model

import java.math.BigDecimal

sealed interface AdditionalTransactionDetails

data class CashAdditionalTransactionDetails(
    val cashPaid: BigDecimal,
    val cashBack: BigDecimal,
) : AdditionalTransactionDetails

data class TipAdditionalTransactionDetails(
    val tipAmount: BigDecimal,
) : AdditionalTransactionDetails
