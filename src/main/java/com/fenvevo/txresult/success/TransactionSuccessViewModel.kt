/*
 * Backs the transaction success screen: updateScreenData formats the total, cash and tip amounts
 * into the UI state, and two use cases drive printer setup and receipt printing. Every state
 * change goes through updateUiState, and observers read it from uiState. Printer errors from
 * either print flow go to one handler, which either shows a notification in the state or sends a
 * one-shot permission event through the events flow. updateScreenData must first receive non-null
 * data, because handlePrintingSetup and printReceipt read the data it stores. The nested factory
 * builds the ViewModel from injected dependencies.
 */
package com.fenvevo.txresult.success

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.fenvevo.android.logging.Log
import com.fenvevo.base.common.util.LocalMoneyFormatUtils
import com.fenvevo.print.contract.helper.FailureReasonStringMapper
import com.fenvevo.txresult.api.TxResultApi
import com.fenvevo.txresult.api.TxResultScreenEvent
import com.fenvevo.txresult.api.model.AdditionalTransactionDetails
import com.fenvevo.txresult.api.model.CashAdditionalTransactionDetails
import com.fenvevo.txresult.api.model.TipAdditionalTransactionDetails
import com.fenvevo.txresult.api.model.TransactionSuccessScreenData
import com.fenvevo.txresult.success.model.CashInfo
import com.fenvevo.txresult.success.model.PrintNotification
import com.fenvevo.txresult.success.model.TipInfo
import com.fenvevo.txresult.success.model.TransactionSuccessUiEvent
import com.fenvevo.txresult.success.model.TransactionSuccessUiState
import com.fenvevo.txresult.usecase.PrintReceiptUseCase
import com.fenvevo.txresult.usecase.PrintReceiptUseCase.PrinterError
import com.fenvevo.txresult.usecase.SetupPrintingUseCase
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * ViewModel for the Transaction Success screen.
 * Holds the state data for the UI and handles UI events.
 */
internal class TransactionSuccessViewModel(
    private val txResultApi: TxResultApi,
    private val setupPrintingUseCase: SetupPrintingUseCase,
    private val printReceiptUseCase: PrintReceiptUseCase,
    private val failureReasonStringMapper: FailureReasonStringMapper,
) : ViewModel() {
    /**
     * Only updateScreenData assigns this, and only with non-null data. Calling handlePrintingSetup
     * or printReceipt before that throws UninitializedPropertyAccessException. asCashInfo and
     * asTipInfo read its currency too.
     */
    private lateinit var transactionSuccessScreenData: TransactionSuccessScreenData

    /**
     * Single source of screen state; the public uiState is a read-only view of it.
     */
    private val _uiState = MutableStateFlow(TransactionSuccessUiState())
    val uiState: StateFlow<TransactionSuccessUiState> = _uiState.asStateFlow()

    /**
     * Created with default arguments, so this is a rendezvous channel: send suspends until a
     * collector of events takes the event. With receiveAsFlow, each event reaches only one
     * collector, once.
     */
    private val _eventChannel = Channel<TransactionSuccessUiEvent>()
    val events: Flow<TransactionSuccessUiEvent> = _eventChannel.receiveAsFlow()

    /**
     * Sends the event that the Transaction Success Screen was dismissed.
     */
    fun dismiss(): Job = viewModelScope.launch {
        // Runs in viewModelScope, so the send is cancelled if the ViewModel is cleared first.
        txResultApi.sendEvent(TxResultScreenEvent.TxSuccessScreenDismissedEvent)
    }

    /**
     * It sets up the printing for the Transaction Success Screen handling any printing error.
     */
    fun handlePrintingSetup(): Job = viewModelScope.launch {
        // Every emission is handled. A state without error shows or hides printing as its print
        // button does, but an error never sets isPrintingAvailable back to false.
        setupPrintingUseCase(transactionSuccessScreenData.transactionMetaData).collect { setupPrintState ->
            val printerError = setupPrintState.printState.printerError
            // For example, an error-free state with printButtonVisible false sets
            // isPrintingAvailable to false, even if an earlier state set it to true.
            if (printerError == null) {
                updateUiState { previous -> previous.copy(isPrintingAvailable = setupPrintState.printButtonVisible) }
            } else {
                updateUiStateForPrinterError(printerError)
            }
        }
    }

    /**
     * Updates the [TransactionSuccessUiState] to hide the notification in the UI.
     */
    fun notificationDismissed() {
        updateUiState { previous -> previous.copy(printerActionNotification = null) }
    }

    /**
     * Prints the receipt, handling any error if present.
     */
    fun printReceipt(): Job = viewModelScope.launch {
        // States without error leave the UI state untouched.
        printReceiptUseCase(transactionSuccessScreenData.transactionMetaData).collect { printState ->
            val printerError = printState.printerError
            if (printerError != null) {
                updateUiStateForPrinterError(printerError)
            }
        }
    }

    /**
     * Updates the screen with the provided [transactionSuccessScreenData] data.
     *
     * @param transactionSuccessScreenData The screen data used to update the screen.
     */
    fun updateScreenData(transactionSuccessScreenData: TransactionSuccessScreenData?) {
        // Null input leaves both the stored data and the UI state unchanged, so data from an
        // earlier call stays in use.
        if (transactionSuccessScreenData == null) {
            Log.w("No transaction success screen data provided!")
            return
        }
        // Assigned before the formatting below, because asCashInfo and asTipInfo read the currency
        // from this field rather than from the parameter.
        this.transactionSuccessScreenData = transactionSuccessScreenData

        val totalText =
            LocalMoneyFormatUtils.formatAmount(
                transactionSuccessScreenData.totalAmount,
                transactionSuccessScreenData.currency,
            )
        // Replacing both fields each time clears cash or tip info left over from earlier data when
        // the new details are null or of another kind.
        updateUiState { previous ->
            previous.copy(
                totalAmountText = totalText,
                cashInfo = asCashInfo(transactionSuccessScreenData.additionalTransactionDetails),
                tipInfo = asTipInfo(transactionSuccessScreenData.additionalTransactionDetails),
            )
        }
    }

    private fun asCashInfo(additionalDetails: AdditionalTransactionDetails?): CashInfo? {
        // The type check smart-casts additionalDetails, so cashPaid and cashBack can be read. Null
        // or any other details type yields null.
        if (additionalDetails is CashAdditionalTransactionDetails) {
            return CashInfo(
                paid =
                LocalMoneyFormatUtils
                    .formatAmount(additionalDetails.cashPaid, transactionSuccessScreenData.currency),
                back =
                LocalMoneyFormatUtils
                    .formatAmount(additionalDetails.cashBack, transactionSuccessScreenData.currency),
            )
        }
        return null
    }

    private fun asTipInfo(additionalDetails: AdditionalTransactionDetails?): TipInfo? {
        // Same pattern as asCashInfo: only tip details produce a TipInfo, and it is formatted in
        // the stored currency.
        if (additionalDetails is TipAdditionalTransactionDetails) {
            return TipInfo(
                tip =
                LocalMoneyFormatUtils
                    .formatAmount(additionalDetails.tipAmount, transactionSuccessScreenData.currency),
            )
        }
        return null
    }

    private fun updateUiState(
        reducer: (TransactionSuccessUiState) -> TransactionSuccessUiState,
    ) {
        // MutableStateFlow.update may run the reducer more than once if another update races it.
        // Reducers should therefore only derive a new state from the one they are given.
        _uiState.update(reducer)
    }

    private suspend fun updateUiStateForPrinterError(printerError: PrinterError) {
        // Dismiss the previous snackbar.
        updateUiState { previous ->
            previous.copy(
                printerActionNotification = null,
            )
        }
        // For RequiresPermission the notification stays null after the clear above, so the old
        // snackbar goes away and only the permission event is sent.
        when (printerError) {
            // Because the channel is rendezvous, this suspends until the event is collected. That
            // also pauses the print flow collection that called this handler.
            PrinterError.RequiresPermission -> _eventChannel.send(
                TransactionSuccessUiEvent.RequestBluetoothPermissionEvent,
            )
            PrinterError.InsufficientTransactionData -> {
                updateUiState { previous ->
                    previous.copy(printerActionNotification = PrintNotification.InsufficientTransactionData)
                }
            }
            PrinterError.PrintingTimedOut -> updateUiState { previous ->
                previous.copy(printerActionNotification = PrintNotification.PrintingTimedOut)
            }
            PrinterError.ReceiptDownloadFailed -> updateUiState { previous ->
                previous.copy(printerActionNotification = PrintNotification.ReceiptDownloadFailed)
            }
            is PrinterError.PrintJobFailed -> {
                // Title and message are both derived from the failure reason by the mapper, then
                // carried together in the notification.
                val title =
                    failureReasonStringMapper.getTitleForFailureReason(printerError.reason)
                val message =
                    failureReasonStringMapper.getMessageForFailureReason(printerError.reason)
                updateUiState { previous ->
                    previous.copy(printerActionNotification = PrintNotification.PrintJobFailed(title, message))
                }
            }
        }
    }

    /**
     * Holds the same four dependencies as the ViewModel and passes them to each instance it
     * creates.
     */
    class TransactionSuccessViewModelFactory @Inject constructor(
        private val txResultApi: TxResultApi,
        private val setupPrintingUseCase: SetupPrintingUseCase,
        private val printReceiptUseCase: PrintReceiptUseCase,
        private val failureReasonStringMapper: FailureReasonStringMapper,
    ) : ViewModelProvider.Factory {
        /**
         * modelClass is ignored: every call returns a new TransactionSuccessViewModel, cast to T
         * without a runtime check. The factory therefore only serves requests for that class.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = TransactionSuccessViewModel(
            txResultApi = txResultApi,
            setupPrintingUseCase = setupPrintingUseCase,
            printReceiptUseCase = printReceiptUseCase,
            failureReasonStringMapper = failureReasonStringMapper,
        ) as T
    }
}
