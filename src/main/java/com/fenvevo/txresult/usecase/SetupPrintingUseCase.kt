/*
 * Produces a flow of SetupPrintState values that say whether a print button is shown and how any
 * automatic receipt print is going. The flow first emits a default state, then checks whether
 * printing is available and may auto-print through PrintReceiptUseCase. Only after that does it
 * check for a connected solo printer. The steps run in order on the default dispatcher, so the
 * solo-printer check waits until any auto print has finished.
 */
package com.fenvevo.txresult.usecase

import com.fenvevo.base.CoroutinesDispatcherProvider
import com.fenvevo.print.contract.ReceiptPrintingHelperApi
import com.fenvevo.txresult.api.model.TransactionMetaData
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

class SetupPrintingUseCase @Inject constructor(
    private val printerApi: ReceiptPrintingHelperApi,
    private val printReceiptUseCase: PrintReceiptUseCase,
    private val coroutinesDispatcherProvider: CoroutinesDispatcherProvider,
) {

    /**
     * Each collection runs every check again, and its first emission is the all-defaults state
     * with the button hidden.
     */
    operator fun invoke(transactionMetaData: TransactionMetaData): Flow<SetupPrintState> = flow {
        emit(SetupPrintState())
        checkPrintingStateAndAutoPrintIfAvailable(
            collector = this,
            transactionMetaData = transactionMetaData
        )
        checkForNewSoloPrinter(
            collector = this
        )
    }
        .flowOn(coroutinesDispatcherProvider.default)

    private suspend fun checkPrintingStateAndAutoPrintIfAvailable(
        collector: FlowCollector<SetupPrintState>,
        transactionMetaData: TransactionMetaData
    ) {
        // Both paths need the printing feature flag, and the fiscal check runs only when the
        // configured check returns false.
        val isPrintingAvailable = isPrintingEnabledAndConfigured() || isFiscalPrinterAvailable()

        val setupPrintState = SetupPrintState(
            printButtonVisible = isPrintingAvailable
        )

        collector.emit(setupPrintState)

        // check and initiate auto printing if available
        if (isPrintingAvailable && printerApi.isAutoPrintingEnabled()) {
            println("Printing receipt automatically")
            // Each print state is wrapped with the button kept visible, and this collect suspends
            // until the print flow completes.
            printReceiptUseCase
                .invoke(transactionMetaData)
                .collect { printState ->
                    collector.emit(
                        SetupPrintState(
                            printButtonVisible = true,
                            printState = printState
                        )
                    )
                }
        }
    }

    private fun isFiscalPrinterAvailable() =
        printerApi.isPrintingFeatureEnabled() && printerApi.isFiscalPrinterInstalled()

    private fun isPrintingEnabledAndConfigured() =
        printerApi.isPrintingFeatureEnabled() && printerApi.isReceiptPrintingConfigured()

    private suspend fun checkForNewSoloPrinter(collector: FlowCollector<SetupPrintState>) {
        val isSoloPrinterAttached = printerApi.isSoloPrinterConnected()
        // When no solo printer is connected nothing is emitted, so the last state from the earlier
        // step stays current.
        if (isSoloPrinterAttached) {
            collector.emit(
                SetupPrintState(
                    printButtonVisible = true
                )
            )
        }
    }

    data class SetupPrintState(
        val printButtonVisible: Boolean = false,
        val printState: PrintReceiptUseCase.PrintState = PrintReceiptUseCase.PrintState(),
    )
}
