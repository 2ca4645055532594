/*
 * The success screen's state: amounts already formatted as text, optional cash and tip lines,
 * whether printing is offered, and any printer notice.
 */
package com.fenvevo.txresult.success.model

data class TransactionSuccessUiState(
    val totalAmountText: String = "",
    val cashInfo: CashInfo? = null,
    val tipInfo: TipInfo? = null,
    val isPrintingAvailable: Boolean = false,
    val printerActionNotification: PrintNotification? = null,
)

data class CashInfo(
    val paid: String,
    val back: String,
)

data class TipInfo(
    val tip: String,
)
