package com.fenterio.commerce;

import static com.fenterio.commerce.MainLooperWait.runUntil;
import static com.fenterio.commerce.StandInGatewayAccounts.createConvergeAccount;
import static com.fenterio.commerce.StandInGatewayAccounts.startConvergeGateway;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenterio.commerce.StandInGatewayAccounts.ConvergeListener;
import com.fenterio.commerce.datatype.ECLAVSField;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;
import com.fenterio.commerce.datatype.ECLTransactionPaymentAndAccountType;
import com.fenterio.commerce.datatype.ECLTriState;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.gateway.ConvergeGatewayServer;

/** Jobs on a Converge account, from ECLCommerceAndroid.initialize on, against the stand-in gateway. */
@RunWith(RobolectricTestRunner.class)
public class GatewayTransactionJobTest {
    /**
     * Shared with the account's listener and every recorder here; runUntil takes it as its failure
     * message, so a timed-out wait shows the events heard so far.
     */
    private final List<String> events = new ArrayList<>();
    private ConvergeGatewayServer gateway;
    private ECLAccountInterface account;
    /**
     * Set only by Recorder.transactionDidComplete; the waits read non-null as completion.
     */
    private ECLTransactionOutcome outcome;
    private ECLCurrencyTransactionInterface sale;
    private ECLCashTenderInterface cash;

    @Before
    public void setUp() throws Exception {
        gateway = startConvergeGateway();
        account = createConvergeAccount(new ConvergeListener(), events);
    }

    @After
    public void tearDown() {
        gateway.stop();
        // Cleared so the simulator URL property does not carry into later tests.
        System.clearProperty("converge.simulator.url");
    }

    /** Job: a card sale on the simulated reader is approved by the gateway. */
    @Test
    public void cardSaleOnSimulatedReader() throws Exception {
        // The search answers through the listener, not the return value, which must be null; the
        // proxy records devicesSearchDone when it ends.
        assertNull(account.getCardReaders().findDevices(recorder(ECLDevicesSearchingListener.class),
                ECLDeviceConnectionType.enumSetForAll(), null, 5));
        runUntil(100, events, () -> events.contains("devicesSearchDone"));
        ECLCardReaderInterface reader = account.getCardReaders().selectDevice("SimulatedCardReader", EnumSet.allOf(com.fenterio.commerce.datatype.ECLConnectionType.class));
        reader.connectAndInitialize(true);
        // Waits on the reader's own state, since the connect reports nothing into events here.
        runUntil(100, events, reader::isConnectedAndInitialized);

        ECLTransactionProcessorInterface processor = account.getTransactionProcessor();
        // Amounts are in cents: 1000 is 10.00 USD.
        sale = processor.createSaleTransactionWithSubtotal(new ECLMoney(ECLCurrencyCode.USD, 1000));
        processor.processTransaction(sale, processor.createCardTender(), new Recorder());
        // Ends on completion or on any failure; a failure leaves outcome null, so the next assert
        // fails with the events listed.
        runUntil(100, events, () -> outcome != null || events.stream().anyMatch(e -> e.startsWith("transactionDidFail")));
        assertNotNull(events.toString(), outcome);
        assertEquals(events.toString(), ECLTransactionAuthorizationResult.APPROVED, outcome.getAuthorizationResult());

        // The void names the approved sale by its identifier and carries the same 10.00.
        ECLTransactionInterface voided = processor.createVoidTransactionWithTotal(new ECLMoney(ECLCurrencyCode.USD, 1000), outcome.getIdentifier());
        // Reset so the wait below sees the void's outcome rather than the sale's, which the field
        // still holds.
        outcome = null;
        processor.processTransaction(voided, processor.createCardTender(), new Recorder());
        runUntil(100, events, () -> outcome != null || events.stream().anyMatch(e -> e.startsWith("transactionDidFail")));
        assertEquals(events.toString(), ECLTransactionAuthorizationResult.APPROVED, outcome.getAuthorizationResult());

        ECLTransactionInterface cancelled = processor.createSaleTransactionWithSubtotal(new ECLMoney(ECLCurrencyCode.USD, 700));
        ECLCardTenderInterface card = processor.createCardTender();
        Recorder recorder = new Recorder();
        processor.processTransaction(cancelled, card, recorder);
        // Issued straight after processTransaction with the same transaction, tender and listener;
        // its return must be null, and the result arrives as transactionDidCancel.
        assertNull(processor.cancelTransaction(cancelled, card, recorder));
        runUntil(100, events, () -> events.contains("transactionDidCancel") || events.stream().anyMatch(e -> e.startsWith("transactionDidFail")));
        assertTrue(events.toString(), events.contains("transactionDidCancel"));
    }

    @SuppressWarnings("unchecked")
    private <T> T recorder(Class<T> type) {
        // Builds a listener of any interface whose every call records the method's name in events.
        return (T) java.lang.reflect.Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // hashCode and equals answer by identity and go unrecorded, so a proxy kept in a set
            // or map adds no stray events.
            if (method.getName().equals("hashCode")) return System.identityHashCode(proxy);
            if (method.getName().equals("equals")) return proxy == args[0];
            events.add(method.getName());
            // Methods returning boolean get false, since null cannot be unboxed into a primitive
            // boolean; others get null.
            return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
        });
    }

    /** Job: a cash sale is approved by the gateway, with its progress reported on the way. */
    @Test
    public void cashSaleCompletes() throws Exception {
        cashSale(1250);
        assertEquals(ECLTransactionAuthorizationResult.APPROVED, outcome.getAuthorizationResult());
        // 1250 cents in, 1250 authorized.
        assertEquals(1250, outcome.getAmountAuthorized().getAmount());
        // STARTING is a progress value, recorded by Recorder.transactionProgress as its string.
        assertTrue(events.toString(), events.contains("STARTING"));
    }

    /** Job: the historian finds the approved sale on the gateway. */
    @Test
    public void historianFindsPastSale() throws Exception {
        cashSale(1234);
        List<ECLTransactionSearchResult> found = new ArrayList<>();
        ECLHistorianInterface historian = account.getHistorian();
        historian.search(historian.transactionSearchCriteria(), new ECLTransactionSearchListener() {
            // The search runs with the historian's default criteria; success copies its results
            // into found.
            @Override public void transactionSearchDidSucceed(ECLTransactionSearchCriteriaInterface c, String key, List<ECLTransactionSearchResult> results) { found.addAll(results); events.add("found"); }
            @Override public void transactionSearchDidFail(ECLTransactionSearchCriteriaInterface c, ECCError error) { events.add("searchFailed " + error); }
        });
        runUntil(100, events, () -> events.contains("found") || events.stream().anyMatch(e -> e.startsWith("searchFailed")));
        // Exactly one result is expected: the only sale this test made on the gateway started for
        // it in setUp.
        assertEquals(events.toString(), 1, found.size());
        assertEquals(outcome.getIdentifier(), found.get(0).getIdentifier());
    }

    /** Job: the sale's receipt as text, to a file, on the simulated printer, and by email through the gateway. */
    @Test
    public void receiptToTextFileAndEmail() throws Exception {
        cashSale(1500);
        ECLReceiptProcessorInterface receipts = account.getReceiptProcessor();
        ECLReceiptInterface receipt = receipts.createReceiptForCurrentTransaction(sale, cash, outcome, account.getAccountInformation());
        StringBuilder text = new StringBuilder();
        receipts.generateReceiptText(receipt, new ECLReceiptContentListener() {
            // Empty alignment bytes mean nothing but the receipt's contents is appended, so the
            // contains check sees plain text.
            @Override public byte[] getCenterAlignmentBytes() { return new byte[0]; }
            @Override public byte[] getLeftAlignmentBytes() { return new byte[0]; }
            @Override public byte[] getRightAlignmentBytes() { return new byte[0]; }
            @Override public int getNumberOfCharactersPerLine() { return 40; }
            @Override public void notifyReceiptContents(ECLReceiptInterface r, String contents) { text.append(contents); }
            @Override public void receiptDidSucceed(ECLReceiptInterface r, ECLReceiptOutputType type) { }
            @Override public void receiptDidFail(ECLReceiptInterface r, ECLReceiptOutputType type, ECCError error) { text.append("failed ").append(error); }
        });
        // A failure also appends to text, so the wait ends either way and the next assert then
        // shows the failure.
        runUntil(100, events, () -> text.length() > 0);
        // 1500 cents appear on the receipt as 15.00.
        assertTrue(text.toString(), text.toString().contains("15.00"));

        java.io.File folder = java.nio.file.Files.createTempDirectory("receipts").toFile();
        receipts.saveReceiptToFile(receipt, new ReceiptRecorder(), folder);
        runUntil(100, events, () -> events.stream().anyMatch(e -> e.startsWith("receipt")));
        // The file is looked up as TransactionReceipt followed by the outcome's identifier and
        // .txt in the temporary folder.
        assertTrue(events.toString(), new String(java.nio.file.Files.readAllBytes(new java.io.File(folder, "TransactionReceipt" + outcome.getIdentifier() + ".txt").toPath())).contains("15.00"));

        assertNull(account.getPrinters().findDevices(recorder(ECLDevicesSearchingListener.class),
                ECLDeviceConnectionType.enumSetForAll(), null, 5));
        runUntil(100, events, () -> events.contains("devicesSearchDone"));
        ECLPrinterInterface printer = account.getPrinters().selectDevice("SimulatedPrinter", EnumSet.allOf(com.fenterio.commerce.datatype.ECLConnectionType.class));
        // Cleared so the exact-list check below sees only the print's result.
        events.clear();
        receipts.printReceipt(receipt, printer, new ReceiptRecorder());
        runUntil(100, events, () -> events.stream().anyMatch(e -> e.startsWith("receipt")));
        assertEquals(List.of("receiptDidSucceed PRINTER"), events);

        events.clear();
        receipts.emailReceipt(receipt, "buyer@example.org", new ReceiptRecorder());
        runUntil(100, events, () -> events.stream().anyMatch(e -> e.startsWith("receipt")));
        assertEquals(List.of(outcome.getIdentifier() + " buyer@example.org"), gateway.getEmailsSent());
    }

    /**
     * Puts the output type and any error into the recorded string, so waits can match the receipt
     * prefix and asserts can compare the whole entry.
     */
    private final class ReceiptRecorder implements ECLReceiptProcessingListener {
        @Override public void receiptDidSucceed(ECLReceiptInterface r, ECLReceiptOutputType type) { events.add("receiptDidSucceed " + type); }
        @Override public void receiptDidFail(ECLReceiptInterface r, ECLReceiptOutputType type, ECCError error) { events.add("receiptDidFail " + type + " " + error); }
    }

    /**
     * Runs a cash sale of the given cents to completion and keeps sale, cash and outcome in fields
     * for the caller's receipt and search checks.
     */
    private void cashSale(long cents) throws InterruptedException {
        ECLTransactionProcessorInterface processor = account.getTransactionProcessor();
        sale = processor.createSaleTransactionWithSubtotal(new ECLMoney(ECLCurrencyCode.USD, cents));
        cash = processor.createCashTender();
        processor.processTransaction(sale, cash, new Recorder());
        runUntil(100, events, () -> outcome != null || events.stream().anyMatch(e -> e.startsWith("transactionDidFail")));
        assertNotNull(events.toString(), outcome);
    }

    /**
     * Answers the processor's callbacks for every transaction here: recording most of them by
     * name, storing the outcome, and answering the information request so processing can go on.
     */
    private final class Recorder extends ECLTransactionProcessingListener {
        @Override public void shouldProvideInformation(ECLTransactionInterface t, ECLTenderInterface d, ECLTransactionRequirementsInterface tr, ECLTenderRequirementsInterface dr) {
            events.add("shouldProvideInformation");
            // A required gratuity is answered with a null app gratuity.
            if (tr.isGratuityRequired()) ((ECLCurrencyTransactionInterface) t).setAppGratuity(null);
            // Partial approval is declined.
            if (tr.requiresSpecifyingIsPartialApprovalAllowed()) ((ECLCurrencyTransactionInterface) t).setIsPartialApprovalAllowed(ECLTriState.NO);
            // Processing goes on only through this call; without it the transaction would wait for
            // the information.
            account.getTransactionProcessor().continueProcessingTransaction(t, d, this);
        }
        /**
         * This request and those like it only record their name and never call back c, so a job
         * reaching one goes no further and its wait fails with that name shown.
         */
        @Override public void requireAvsFieldInformation(ECLTransactionInterface t, ECLTenderInterface d, ECLAVSField f, ECLTransactionProcessingCallbackListener c) { events.add("avs"); }
        @Override public void requireDccDecision(ECLTransactionInterface t, ECLTenderInterface d, ECLDccEligibilityInfo i, ECLTransactionProcessingCallbackListener c) { events.add("dcc"); }
        @Override public void needsPaymentAccountTypeSelection(ECLTransactionInterface t, ECLTenderInterface d, EnumSet<ECLTransactionPaymentAndAccountType> o, ECLTransactionProcessingCallbackListener c) { events.add("accountType"); }
        @Override public void transactionDidFail(ECLTransactionInterface t, ECLTenderInterface d, List<ECCError> errors) { events.add("transactionDidFail " + errors); }
        /**
         * Completion alone adds no event; it sets the field the waits poll.
         */
        @Override public void transactionDidComplete(ECLTransactionInterface t, ECLTenderInterface d, ECLTransactionOutcome o) { outcome = o; }
        @Override public void transactionDidCancel(ECLTransactionInterface t, ECLTenderInterface d) { events.add("transactionDidCancel"); }
        @Override public void uponSearchingDevices(EnumSet<com.fenterio.commerce.datatype.ECLConnectionType> c) { }
        @Override public void shouldSetCardReaderToUse(ECLTransactionInterface t, ECLTenderInterface d, List<String> names) { events.add("shouldSetCardReaderToUse"); }
        @Override public void cardReaderTransactionFinalized(ECLTransactionInterface t, ECLTenderInterface d) { }
        @Override public void handleBinLookupComplete(ECLTransactionInterface t, ECLTenderInterface d, ECLBinLookupResult r) { }
        @Override public void requireExtraChargeDecision(ECLTransactionInterface t, ECLTenderInterface d, ECLExtraChargeLookupOutcome i, ECLTransactionProcessingCallbackListener c) { events.add("extraCharge"); }
        /**
         * Each progress step lands in events as its string, for example STARTING.
         */
        @Override public void transactionProgress(ECLTransactionProgress p, ECLTransactionInterface t, ECLTenderInterface d) { events.add(String.valueOf(p)); }
    }
}
