package com.fenvevo.print.contract

import com.fenvevo.print.contract.model.PrintJobFailureReason

/**
 * The printing module's contract, implemented by the printing module and handed in by the host.
 */
interface ReceiptPrintingHelperApi {
    fun isPrintingFeatureEnabled(): Boolean

    fun isReceiptPrintingConfigured(): Boolean

    fun isFiscalPrinterInstalled(): Boolean

    fun isAutoPrintingEnabled(): Boolean

    fun isSoloPrinterConnected(): Boolean

    /** True when the printer is reached over Bluetooth and that permission is not granted. */
    fun isBluetoothPermissionRequired(): Boolean

    /** The printable receipt of the transaction, or null when it could not be downloaded. */
    suspend fun downloadReceipt(transactionCode: String): String?

    /** Prints [receipt]; null when the job is done, else why it failed. */
    suspend fun printReceipt(receipt: String): PrintJobFailureReason?
}
