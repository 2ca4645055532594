/*
 * Prints a transaction's receipt as a cold flow that emits exactly one PrintState each time it is
 * collected. print runs its checks in a fixed order: a non-blank transaction code, then Bluetooth
 * permission, then the receipt download, then printing under a 30-second limit. The first step
 * that fails decides the PrinterError; null means the receipt printed. flowOn moves the work to
 * the IO dispatcher from CoroutinesDispatcherProvider.
 */
package com.fenvevo.txresult.usecase

import com.fenvevo.base.CoroutinesDispatcherProvider
import com.fenvevo.print.contract.ReceiptPrintingHelperApi
import com.fenvevo.print.contract.model.PrintJobFailureReason
import com.fenvevo.txresult.api.model.TransactionMetaData
import javax.inject.Inject
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withTimeout

class PrintReceiptUseCase @Inject constructor(
    private val printerApi: ReceiptPrintingHelperApi,
    private val coroutinesDispatcherProvider: CoroutinesDispatcherProvider,
) {

    /**
     * Downloads and prints the transaction's receipt on the IO dispatcher, and emits how it ended.
     */
    operator fun invoke(transactionMetaData: TransactionMetaData): Flow<PrintState> = flow {
        emit(PrintState(printerError = print(transactionMetaData)))
    }
        .flowOn(coroutinesDispatcherProvider.io)

    private suspend fun print(transactionMetaData: TransactionMetaData): PrinterError? {
        val transactionCode = transactionMetaData.transactionCode
        // isNullOrBlank rejects null, an empty code and a code of only spaces. After it,
        // transactionCode is smart-cast to non-null.
        if (transactionCode.isNullOrBlank()) return PrinterError.InsufficientTransactionData
        if (printerApi.isBluetoothPermissionRequired()) return PrinterError.RequiresPermission
        // The download is not covered by the timeout below, so it can take as long as the printer
        // API allows.
        val receipt = printerApi.downloadReceipt(transactionCode) ?: return PrinterError.ReceiptDownloadFailed
        return try {
            // After 30 s, withTimeout throws TimeoutCancellationException, which is caught and
            // returned as PrintingTimedOut instead of cancelling the collector. A non-null failure
            // reason becomes PrintJobFailed; null passes through as printed.
            withTimeout(PRINT_TIMEOUT_MILLIS) { printerApi.printReceipt(receipt) }
                ?.let { PrinterError.PrintJobFailed(it) }
        } catch (exception: TimeoutCancellationException) {
            PrinterError.PrintingTimedOut
        }
    }

    /**
     * A null [printerError] means the receipt was printed.
     */
    data class PrintState(
        val printerError: PrinterError? = null,
    )

    sealed interface PrinterError {
        object RequiresPermission : PrinterError
        object InsufficientTransactionData : PrinterError
        object PrintingTimedOut : PrinterError
        object ReceiptDownloadFailed : PrinterError
        data class PrintJobFailed(val reason: PrintJobFailureReason) : PrinterError
    }

    private companion object {
        /**
         * 30,000 ms, that is 30 seconds.
         */
        const val PRINT_TIMEOUT_MILLIS = 30_000L
    }
}
