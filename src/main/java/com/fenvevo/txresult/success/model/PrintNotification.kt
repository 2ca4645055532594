package com.fenvevo.txresult.success.model

/**
 * The notification shown after a printer action failed.
 */
sealed interface PrintNotification {
    object InsufficientTransactionData : PrintNotification
    object PrintingTimedOut : PrintNotification
    object ReceiptDownloadFailed : PrintNotification
    data class PrintJobFailed(val title: String, val message: String) : PrintNotification
}
