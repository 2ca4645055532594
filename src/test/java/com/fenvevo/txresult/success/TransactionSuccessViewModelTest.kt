/*
 * Drives the success-screen view model, built through its factory with the real print and setup
 * use cases, against a printer helper whose answers the tests switch through plain fields. Every
 * coroutine runs on one UnconfinedTestDispatcher, set as Main and passed as both provider
 * dispatchers, so launched work starts eagerly and advanceUntilIdle finishes whatever remains.
 * Tests feed screen data through show, then call handlePrintingSetup, printReceipt or dismiss and
 * read uiState, the events flow or the printed list.
 */
package com.fenvevo.txresult.success

import com.fenvevo.base.CoroutinesDispatcherProvider
import com.fenvevo.print.contract.ReceiptPrintingHelperApi
import com.fenvevo.print.contract.helper.FailureReasonStringMapper
import com.fenvevo.print.contract.model.PrintJobFailureReason
import com.fenvevo.txresult.api.TxResultApi
import com.fenvevo.txresult.api.TxResultScreenEvent
import com.fenvevo.txresult.api.model.AdditionalTransactionDetails
import com.fenvevo.txresult.api.model.CashAdditionalTransactionDetails
import com.fenvevo.txresult.api.model.TipAdditionalTransactionDetails
import com.fenvevo.txresult.api.model.TransactionMetaData
import com.fenvevo.txresult.api.model.TransactionSuccessScreenData
import com.fenvevo.txresult.success.model.CashInfo
import com.fenvevo.txresult.success.model.PrintNotification
import com.fenvevo.txresult.success.model.TipInfo
import com.fenvevo.txresult.success.model.TransactionSuccessUiEvent
import com.fenvevo.txresult.usecase.PrintReceiptUseCase
import com.fenvevo.txresult.usecase.SetupPrintingUseCase
import java.math.BigDecimal
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.advanceUntilIdle
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.runTest
import kotlinx.coroutines.test.setMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TransactionSuccessViewModelTest {
    private val dispatcher = UnconfinedTestDispatcher()
    private val printer = FakePrinter()
    private val txResultApi = TxResultApi()
    private lateinit var viewModel: TransactionSuccessViewModel

    @Before
    fun setUp() {
        // Main has to be replaced before the view model is created, and tearDown resets it so
        // later tests don't inherit this dispatcher.
        Dispatchers.setMain(dispatcher)
        val dispatchers = CoroutinesDispatcherProvider(dispatcher, dispatcher)
        val printReceiptUseCase = PrintReceiptUseCase(printer, dispatchers)
        viewModel = TransactionSuccessViewModel.TransactionSuccessViewModelFactory(
            txResultApi,
            SetupPrintingUseCase(printer, printReceiptUseCase, dispatchers),
            printReceiptUseCase,
            FailureReasonStringMapper(),
        ).create(TransactionSuccessViewModel::class.java)
    }

    @After
    fun tearDown() {
        Dispatchers.resetMain()
    }

    /**
     * Defaults to 12.50 USD with transaction code TX1. Passing null for the code reaches the
     * missing-data path.
     */
    private fun show(details: AdditionalTransactionDetails? = null, transactionCode: String? = "TX1") =
        viewModel.updateScreenData(
            TransactionSuccessScreenData(BigDecimal("12.50"), "USD", TransactionMetaData(transactionCode), details),
        )

    @Test
    fun showsTotalCashPaidBackAndTipTexts() {
        show(CashAdditionalTransactionDetails(BigDecimal("20"), BigDecimal("7.5")))
        assertEquals("$12.50", viewModel.uiState.value.totalAmountText)
        assertEquals(CashInfo(paid = "$20.00", back = "$7.50"), viewModel.uiState.value.cashInfo)
        assertNull(viewModel.uiState.value.tipInfo)

        show(TipAdditionalTransactionDetails(BigDecimal("1.25")))
        assertEquals(TipInfo(tip = "$1.25"), viewModel.uiState.value.tipInfo)
        assertNull(viewModel.uiState.value.cashInfo)

        // Null screen data is expected to leave the earlier state in place, so the tip from the
        // last update still shows.
        viewModel.updateScreenData(null)
        assertEquals(TipInfo(tip = "$1.25"), viewModel.uiState.value.tipInfo)
    }

    @Test
    fun printSetupShowsPrintButtonOnlyWhenConfiguredAndAutoPrints() = runTest {
        // With configured false, both the feature flag and receipt configuration report off, so
        // even with auto print on no button appears and nothing prints.
        printer.configured = false
        printer.autoPrint = true
        show()
        viewModel.handlePrintingSetup()
        advanceUntilIdle()
        assertFalse(viewModel.uiState.value.isPrintingAvailable)
        assertTrue(printer.printed.isEmpty())

        printer.configured = true
        viewModel.handlePrintingSetup()
        advanceUntilIdle()
        assertTrue(viewModel.uiState.value.isPrintingAvailable)
        assertEquals(listOf("receipt of TX1"), printer.printed)

        // An auto print that fails shows its notification and keeps the print button.
        printer.failure = PrintJobFailureReason.COVER_OPEN
        viewModel.handlePrintingSetup()
        advanceUntilIdle()
        assertTrue(viewModel.uiState.value.isPrintingAvailable)
        assertEquals(
            PrintNotification.PrintJobFailed("Printer cover is open", "Close the printer cover and try again."),
            viewModel.uiState.value.printerActionNotification,
        )
    }

    @Test
    fun aFiscalPrinterShowsThePrintButtonWithoutReceiptPrintingConfigured() = runTest {
        // Only receipt printing is off here, because the feature stays enabled through configured.
        // A fiscal printer alone is expected to make the button available.
        printer.receiptConfigured = false
        printer.fiscal = true
        show()
        viewModel.handlePrintingSetup()
        advanceUntilIdle()
        assertTrue(viewModel.uiState.value.isPrintingAvailable)
    }

    @Test
    fun printingReportsEachPrinterErrorAsItsNotificationAndAsksForBluetoothPermission() = runTest {
        val events = mutableListOf<TransactionSuccessUiEvent>()
        // Collecting in backgroundScope keeps the events flow collected for the whole test and
        // cancels it when the body ends, so runTest does not wait on it.
        backgroundScope.launch(dispatcher) { viewModel.events.toList(events) }
        // Each call prints, runs pending work and returns the notification left in uiState, so
        // null means no notification.
        fun printed(): PrintNotification? {
            viewModel.printReceipt()
            advanceUntilIdle()
            return viewModel.uiState.value.printerActionNotification
        }
        show(transactionCode = null)
        assertEquals(PrintNotification.InsufficientTransactionData, printed())

        show()
        // A null receipt makes downloadReceipt return null, which is expected to show as a
        // download failure.
        printer.receipt = null
        assertEquals(PrintNotification.ReceiptDownloadFailed, printed())

        printer.receipt = "receipt"
        printer.failure = PrintJobFailureReason.OUT_OF_PAPER
        assertEquals(
            PrintNotification.PrintJobFailed("Printer is out of paper", "Load a new paper roll and try again."),
            printed(),
        )

        // hangs suspends printReceipt forever. The test expects the view model to give up with a
        // timeout, and advanceUntilIdle moves virtual time so no real wait happens.
        printer.hangs = true
        assertEquals(PrintNotification.PrintingTimedOut, printed())

        // Missing permission clears the notification and asks the UI for it instead.
        printer.permissionRequired = true
        assertNull(printed())
        assertEquals(listOf(TransactionSuccessUiEvent.RequestBluetoothPermissionEvent), events)

        printer.permissionRequired = false
        printer.hangs = false
        printer.failure = null
        assertNull(printed())
        // The list holds two entries, from the out-of-paper call and this one. The hanging call
        // suspends before adding, and the count shows the permission case printed nothing.
        assertEquals(listOf("receipt of TX1", "receipt of TX1"), printer.printed)
    }

    @Test
    fun dismissSendsItsEvent() = runTest {
        // The event is read with first only after dismiss returns, so the test expects it to wait
        // for a later collector.
        viewModel.dismiss()
        assertEquals(TxResultScreenEvent.TxSuccessScreenDismissedEvent, txResultApi.events.first())
    }

    /**
     * Each field sets one answer. configured feeds both the feature flag and receipt
     * configuration, and printed records every receipt passed to printReceipt before its failure
     * is returned.
     */
    private class FakePrinter : ReceiptPrintingHelperApi {
        var configured = true
        var receiptConfigured = true
        var fiscal = false
        var autoPrint = false
        var permissionRequired = false
        var receipt: String? = "receipt"
        var failure: PrintJobFailureReason? = null
        var hangs = false
        val printed = mutableListOf<String>()

        override fun isPrintingFeatureEnabled() = configured
        override fun isReceiptPrintingConfigured() = configured && receiptConfigured
        override fun isFiscalPrinterInstalled() = fiscal
        override fun isAutoPrintingEnabled() = autoPrint
        override fun isSoloPrinterConnected() = false
        override fun isBluetoothPermissionRequired() = permissionRequired
        /**
         * Joins the receipt text with the code, giving receipt of TX1, or returns null when
         * receipt is null.
         */
        override suspend fun downloadReceipt(transactionCode: String) = receipt?.let { "$it of $transactionCode" }
        override suspend fun printReceipt(receipt: String): PrintJobFailureReason? {
            // awaitCancellation never returns normally, so a hanging print adds nothing to
            // printed.
            if (hangs) awaitCancellation()
            printed += receipt
            return failure
        }
    }
}
