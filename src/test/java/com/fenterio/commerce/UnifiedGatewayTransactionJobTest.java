/*
 * Runs end-to-end payment jobs on a Unified Gateway account against a gateway server that setUp
 * starts for each test: a sale, a linked refund followed by a void, transaction searches, a
 * refusal of a missing transaction, and a receipt email. Every SDK callback is written as a string
 * into one shared events list, either through recorder's reflective listeners or through the
 * Recorder processing listener, and each step polls that list with runUntil until the event or
 * outcome it needs appears. setUp has to leave the account created and its information retrieved
 * before any test starts. cardSale then finds and connects the simulated reader and builds a sale,
 * and process runs any transaction through the processor and waits for its outcome. The fields
 * account, sale, card and outcome are filled by callbacks and helpers and are read later by the
 * assertions.
 */
package com.fenterio.commerce;

import static com.fenterio.commerce.MainLooperWait.runUntil;
import static com.fenterio.commerce.StandInGatewayAccounts.startUnifiedGateway;
import static com.fenterio.commerce.StandInGatewayAccounts.unifiedGatewayListener;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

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

import standin.gateway.UnifiedGatewayServer;

/** Transaction jobs on the Unified Gateway account over HTTP, with the simulated reader, against the stand-in gateway. */
@RunWith(RobolectricTestRunner.class)
public class UnifiedGatewayTransactionJobTest {
    /**
     * Each recorded callback adds its method name here, followed by the text of its trailing
     * ECCError when there is one. Steps clear the list before a wait whose event could already be
     * in it, so that an old entry cannot end the new wait.
     */
    private final List<String> events = new ArrayList<>();
    private UnifiedGatewayServer gateway;
    /**
     * Set only inside the accountDidInitialize callback, not from the return value of
     * createAccount.
     */
    private ECLAccountInterface account;
    /**
     * Set by Recorder.transactionDidComplete. process resets it to null first, so an earlier
     * transaction's outcome cannot end the wait for the next one.
     */
    private ECLTransactionOutcome outcome;
    /**
     * The sale and tender used last are kept so that emailReceipt can build a receipt from the
     * same transaction that cardSale processed.
     */
    private ECLCurrencyTransactionInterface sale;
    private ECLCardTenderInterface card;

    @Before
    public void setUp() throws Exception {
        // The gateway is started before the account is created so that the account can reach it.
        // tearDown stops the server and clears the unifiedgateway.simulator.url system property.
        gateway = startUnifiedGateway();
        ECLCommerce.createAccount(recorder(ECLUnifiedGatewayAccountListener.class), ECLCommerce.commerceFactories.getDispatcher(),
                ECLPaymentGatewayType.UnifiedGateway);
        // Waits for the accountDidInitialize callback to set account, because every later line
        // dereferences it.
        runUntil(100, events, () -> account != null);
        // the account retrieves its information once by itself; a second retrieval waits for it to end
        for (int i = 0; i < 20 && !events.contains("accountInformationRetrievalDidSucceed"); i++) {
            events.clear();
            // Each pass starts from an empty list, so only this request's callbacks are seen. The
            // loop gives up after 20 passes.
            account.retrieveAccountInformation(recorder(ECLAccountInformationRetrievalListener.class));
            // The prefix matches both the succeed and the fail callback. A failed retrieval
            // therefore ends the wait too, and the loop asks again.
            runUntil(100, events, () -> events.stream().anyMatch(e -> e.startsWith("accountInformationRetrieval")));
        }
        // Cleared so that setup callbacks do not satisfy a test's waits or appear in its assertion
        // messages.
        events.clear();
    }

    @After
    public void tearDown() {
        gateway.stop();
        // Cleared so the property does not carry over into later tests run in the same JVM.
        System.clearProperty("unifiedgateway.simulator.url");
    }

    /**
     * Builds a listener for any callback interface. accountDidInitialize only captures the account
     * and is not recorded. Every other call is appended to events.
     */
    private <T> T recorder(Class<T> type) {
        return unifiedGatewayListener(type, (proxy, method, args) -> {
            if (method.getName().equals("accountDidInitialize")) {
                account = (ECLAccountInterface) args[0];
                return null;
            }
            // The error text is appended only when the last argument is an ECCError. For example,
            // a failure callback given an error e is recorded as its name, a space, then e; a call
            // with no arguments is recorded as its bare name.
            events.add(method.getName() + (args != null && args.length > 0 && args[args.length - 1] instanceof ECCError ? " " + args[args.length - 1] : ""));
            // Methods returning a primitive boolean are answered false, because a proxy that
            // returns null for a primitive boolean throws. Every other method gets null, which a
            // void method ignores.
            return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
        });
    }

    /**
     * The wait ends either when an outcome arrives or when a transactionDidFail event is recorded.
     * The assertion then requires an outcome and prints the events list as its message, so a
     * failure shows up with its errors.
     */
    private ECLTransactionOutcome process(ECLTransactionInterface transaction) throws InterruptedException {
        outcome = null;
        ECLTransactionProcessorInterface processor = account.getTransactionProcessor();
        // A new tender is made for every transaction and kept in card, so emailReceipt sees the
        // tender of the last transaction processed.
        card = processor.createCardTender();
        processor.processTransaction(transaction, card, new Recorder());
        runUntil(100, events, () -> outcome != null || events.stream().anyMatch(e -> e.startsWith("transactionDidFail")));
        assertNotNull(events.toString(), outcome);
        return outcome;
    }

    private ECLTransactionOutcome cardSale(long cents) throws InterruptedException {
        // findDevices has to return null here for the test to go on. The search result arrives
        // later as the devicesSearchDone event.
        assertEquals(null, account.getCardReaders().findDevices(recorder(ECLDevicesSearchingListener.class),
                ECLDeviceConnectionType.enumSetForAll(), null, 5));
        runUntil(100, events, () -> events.contains("devicesSearchDone"));
        // The reader is chosen by the name SimulatedCardReader, with every connection type
        // allowed.
        ECLCardReaderInterface reader = account.getCardReaders().selectDevice("SimulatedCardReader",
                EnumSet.allOf(com.fenterio.commerce.datatype.ECLConnectionType.class));
        reader.connectAndInitialize(true);
        // The sale is built only after the reader reports it is connected and initialized.
        runUntil(100, events, reader::isConnectedAndInitialized);
        // The amount is given in cents, so cardSale(1000) asks for a subtotal of 1000.
        sale = account.getTransactionProcessor().createSaleTransactionWithSubtotal(new ECLMoney(ECLCurrencyCode.USD, cents));
        return process(sale);
    }

    /** Job: a sale on the simulated reader is approved by the gateway and kept there. */
    @Test
    public void saleOnSimulatedReader() throws Exception {
        ECLTransactionOutcome approved = cardSale(1000);
        assertEquals(events.toString(), ECLTransactionAuthorizationResult.APPROVED, approved.getAuthorizationResult());
        // The authorized amount must equal the full subtotal of 1000. This holds because Recorder
        // clears any gratuity and refuses partial approval when it is asked.
        assertEquals(1000, approved.getAmountAuthorized().getAmount());
    }

    /** Job: a linked refund of part of the sale, then a void of the sale. */
    @Test
    public void linkedRefundAndVoid() throws Exception {
        String saleId = cardSale(2000).getIdentifier();
        ECLTransactionProcessorInterface processor = account.getTransactionProcessor();
        // The refund is linked to the sale by its identifier and covers 500 of the 2000.
        ECLTransactionOutcome refunded = process(processor.createLinkedRefundTransactionWithTotal(new ECLMoney(ECLCurrencyCode.USD, 500), saleId));
        assertEquals(events.toString(), ECLTransactionAuthorizationResult.APPROVED, refunded.getAuthorizationResult());
        // The void comes after the refund and names the full 2000 total of the same sale. Both
        // steps must be approved.
        ECLTransactionOutcome voided = process(processor.createVoidTransactionWithTotal(new ECLMoney(ECLCurrencyCode.USD, 2000), saleId));
        assertEquals(events.toString(), ECLTransactionAuthorizationResult.APPROVED, voided.getAuthorizationResult());
    }

    /** Job: the transaction search finds the approved sale. */
    @Test
    public void transactionSearchFindsSale() throws Exception {
        String saleId = cardSale(1234).getIdentifier();
        List<ECLTransactionSearchResult> found = new ArrayList<>();
        ECLHistorianInterface historian = account.getHistorian();
        // The default criteria are used without changes. Success records the results and adds a
        // found event; failure adds an event starting with searchFailed, so the wait at the next
        // step ends in either case.
        historian.search(historian.transactionSearchCriteria(), new ECLTransactionSearchListener() {
            @Override public void transactionSearchDidSucceed(ECLTransactionSearchCriteriaInterface c, String key, List<ECLTransactionSearchResult> results) { found.addAll(results); events.add("found"); }
            @Override public void transactionSearchDidFail(ECLTransactionSearchCriteriaInterface c, ECCError error) { events.add("searchFailed " + error); }
        });
        runUntil(100, events, () -> events.contains("found") || events.stream().anyMatch(e -> e.startsWith("searchFailed")));
        // Exactly one result is expected: the sale made above, on the gateway started for this
        // test.
        assertEquals(events.toString(), 1, found.size());
        assertEquals(saleId, found.get(0).getIdentifier());
    }

    /** Job: a search by the sale's last four digits finds it when the transaction id field is left empty. */
    @Test
    public void transactionSearchByLastFourWithEmptyIdFindsSale() throws Exception {
        String saleId = cardSale(1234).getIdentifier();
        List<ECLTransactionSearchResult> found = new ArrayList<>();
        ECLHistorianInterface historian = account.getHistorian();
        ECLTransactionSearchListener listener = new ECLTransactionSearchListener() {
            @Override public void transactionSearchDidSucceed(ECLTransactionSearchCriteriaInterface c, String key, List<ECLTransactionSearchResult> results) { found.addAll(results); events.add("found"); }
            @Override public void transactionSearchDidFail(ECLTransactionSearchCriteriaInterface c, ECCError error) { events.add("searchFailed " + error); }
        };
        // The first search, with default criteria, only serves to learn the card's last four
        // digits from the single result.
        historian.search(historian.transactionSearchCriteria(), listener);
        runUntil(100, events, () -> events.contains("found") || events.stream().anyMatch(e -> e.startsWith("searchFailed")));
        assertEquals(events.toString(), 1, found.size());
        ECLTransactionSearchCriteriaInterface criteria = historian.transactionSearchCriteria();
        criteria.setLastFourDigitsOfCardNumber(found.get(0).getCardLastFour());
        // The identifier is set explicitly to an empty string. The search must still return the
        // sale, matching on the last four digits.
        criteria.setTransactionIdentifier("");
        // Both lists are cleared, so the found event from the first search cannot end the second
        // wait.
        found.clear();
        events.clear();
        historian.search(criteria, listener);
        runUntil(100, events, () -> events.contains("found") || events.stream().anyMatch(e -> e.startsWith("searchFailed")));
        assertEquals(events.toString(), 1, found.size());
        assertEquals(saleId, found.get(0).getIdentifier());
    }

    /** Job: processing without a transaction is refused through the listener as an illegal argument. */
    @Test
    public void processingWithoutTransactionFailsThroughListener() throws Exception {
        ECLTransactionProcessorInterface processor = account.getTransactionProcessor();
        // A null transaction must not throw here. It has to be reported through the listener
        // instead.
        processor.processTransaction(null, processor.createCardTender(), new Recorder());
        runUntil(100, events, () -> events.stream().anyMatch(e -> e.startsWith("transactionDidFail")));
        // Exactly one failure event with ECLIllegalArgument in its text must be recorded, so the
        // refusal is neither missing nor reported twice.
        assertEquals(events.toString(), 1, events.stream().filter(e -> e.startsWith("transactionDidFail") && e.contains("ECLIllegalArgument")).count());
    }

    /** Job: the sale's receipt is emailed through the gateway. */
    @Test
    public void emailReceipt() throws Exception {
        ECLTransactionOutcome approved = cardSale(1500);
        ECLReceiptProcessorInterface receipts = account.getReceiptProcessor();
        // The receipt is built from the sale and tender kept by cardSale and process, the approved
        // outcome, and the account information.
        ECLReceiptInterface receipt = receipts.createReceiptForCurrentTransaction(sale, card, approved, account.getAccountInformation());
        // Cleared so that the wait below matches only the receipt callbacks.
        events.clear();
        receipts.emailReceipt(receipt, "buyer@example.org", recorder(ECLReceiptProcessingListener.class));
        // Any event whose name starts with receipt ends the wait, success or failure. The
        // assertion then checks what the gateway recorded: one entry made of the outcome
        // identifier and the recipient, joined by a space.
        runUntil(100, events, () -> events.stream().anyMatch(e -> e.startsWith("receipt")));
        assertEquals(List.of(approved.getIdentifier() + " buyer@example.org"), gateway.getEmailsSent());
    }

    /**
     * Answers the processing prompts so that a transaction can finish without a user.
     * shouldProvideInformation fills in what the requirements ask for and resumes processing. The
     * AVS, DCC, account-type and extra-charge prompts and the reader-choice callback are only
     * recorded, and their callback argument is never called. Completion stores the outcome instead
     * of adding an event.
     */
    private final class Recorder extends ECLTransactionProcessingListener {
        @Override public void shouldProvideInformation(ECLTransactionInterface t, ECLTenderInterface d, ECLTransactionRequirementsInterface tr, ECLTenderRequirementsInterface dr) {
            events.add("shouldProvideInformation");
            // A required gratuity is answered with null. A required partial-approval choice is
            // answered NO, which keeps the approved amount equal to the amount requested.
            if (tr.isGratuityRequired()) ((ECLCurrencyTransactionInterface) t).setAppGratuity(null);
            if (tr.requiresSpecifyingIsPartialApprovalAllowed()) ((ECLCurrencyTransactionInterface) t).setIsPartialApprovalAllowed(ECLTriState.NO);
            // Processing resumes only after this call, made with this same listener, so later
            // callbacks keep coming here.
            account.getTransactionProcessor().continueProcessingTransaction(t, d, this);
        }
        @Override public void requireAvsFieldInformation(ECLTransactionInterface t, ECLTenderInterface d, ECLAVSField f, ECLTransactionProcessingCallbackListener c) { events.add("avs"); }
        @Override public void requireDccDecision(ECLTransactionInterface t, ECLTenderInterface d, ECLDccEligibilityInfo i, ECLTransactionProcessingCallbackListener c) { events.add("dcc"); }
        @Override public void needsPaymentAccountTypeSelection(ECLTransactionInterface t, ECLTenderInterface d, EnumSet<ECLTransactionPaymentAndAccountType> o, ECLTransactionProcessingCallbackListener c) { events.add("accountType"); }
        @Override public void transactionDidFail(ECLTransactionInterface t, ECLTenderInterface d, List<ECCError> errors) { events.add("transactionDidFail " + errors); }
        @Override public void transactionDidComplete(ECLTransactionInterface t, ECLTenderInterface d, ECLTransactionOutcome o) { outcome = o; }
        @Override public void transactionDidCancel(ECLTransactionInterface t, ECLTenderInterface d) { events.add("transactionDidCancel"); }
        @Override public void uponSearchingDevices(EnumSet<com.fenterio.commerce.datatype.ECLConnectionType> c) { }
        @Override public void shouldSetCardReaderToUse(ECLTransactionInterface t, ECLTenderInterface d, List<String> names) { events.add("shouldSetCardReaderToUse"); }
        @Override public void cardReaderTransactionFinalized(ECLTransactionInterface t, ECLTenderInterface d) { }
        @Override public void handleBinLookupComplete(ECLTransactionInterface t, ECLTenderInterface d, ECLBinLookupResult r) { }
        @Override public void requireExtraChargeDecision(ECLTransactionInterface t, ECLTenderInterface d, ECLExtraChargeLookupOutcome i, ECLTransactionProcessingCallbackListener c) { events.add("extraCharge"); }
        /**
         * Progress is recorded as the string value of the progress argument. These entries help
         * explain a failed assertion.
         */
        @Override public void transactionProgress(ECLTransactionProgress p, ECLTransactionInterface t, ECLTenderInterface d) { events.add(String.valueOf(p)); }
    }
}
