package com.fenterio.commerce;

import static com.fenterio.commerce.MainLooperWait.runUntil;
import static com.fenterio.commerce.StandInGatewayAccounts.createConvergeAccount;
import static com.fenterio.commerce.StandInGatewayAccounts.startConvergeGateway;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenterio.commerce.StandInGatewayAccounts.ConvergeListener;
import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLExtraChargeType;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;
import com.fenterio.commerce.datatype.ECLTriState;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import nornelin.content.Platform;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.gateway.BridgeMaintenanceServer;
import standin.gateway.ConvergeGatewayServer;

/**
 * The Converge jobs against the stand-in gateway and BMS servers each test starts on this machine:
 * the SDK's own requests, transport, response parsing and Converge factory, with the server found
 * through the simulator server type and the settings converge.simulator.url / bms.simulator.url.
 */
@RunWith(RobolectricTestRunner.class)
public class ConvergeGatewayTest {
    /**
     * Every amount in these tests is in cents of this currency.
     */
    private static final ECLCurrencyCode USD = ECLCurrencyCode.USD;

    private ConvergeGatewayServer gateway;
    private BridgeMaintenanceServer bms;
    private ECLTerminalConfiguration config;
    /**
     * The factory serves the server-type lookups and builds the settle outcome from a raw request.
     */
    private final IECLConvergeFactory factory = ECLConvergeExtension.Instance.getConvergeFactory();

    @Before
    public void setUp() throws Exception {
        gateway = startConvergeGateway();
        // The BMS accepts these credentials, which Listener supplies by default.
        bms = new BridgeMaintenanceServer("bmsuser", "bmspass").start();
        System.setProperty("bms.simulator.url", bms.getApiUrl());
        // The terminal configuration used by every request that send posts directly.
        config = new ECLTerminalConfiguration(ECLLanguageInformation.getLanguageFromString("en_US"), ECLCountryCode.getCountryCodeFromIsoAlpha3("USA"), USD, null);
    }

    @After
    public void tearDown() {
        gateway.stop();
        bms.stop();
        // Clearing both URL properties keeps a stopped server's URL from leaking into the next
        // test.
        System.clearProperty("converge.simulator.url");
        System.clearProperty("bms.simulator.url");
    }

    @Test
    public void createsConvergeAccountThatRetrievesItsInformationFromTheGateway() throws Exception {
        // The account's name and currency come back from the gateway when the account is created.
        ECLAccountInterface account = createConvergeAccount(new Listener(), "");
        assertEquals("Stand-in Merchant merchant1", account.getAccountInformation().getName());
        assertEquals(USD, account.getAccountInformation().getCurrencyCode());
    }

    @Test
    public void accountInformationRefusesWrongPin() throws Exception {
        // true sends to the account URL; a PIN other than "pin1" is refused with invalid
        // credentials.
        AccountInformationRequest request = send(true, new AccountInformationRequest(config, credentials("wrong")));
        assertEquals(ECLCommerceError.Codes.ECLTransactionInvalidCredentials, ((ECLCommerceError) request.getError()).getCode());
    }

    /** Job: a card sale on the simulated reader at the stand-in's decline amount comes back declined. */
    @Test
    public void declinesCardSaleOnSimulatedReader() throws Exception {
        ECLAccountInterface account = connectSimulatedReader();
        Object declined = process(account, account.getTransactionProcessor().createSaleTransactionWithSubtotal(new ECLMoney(USD, 60000)));
        // process returns an outcome, or else a list of errors; putting it in the message shows
        // the errors when the check fails.
        assertTrue(String.valueOf(declined), declined instanceof ECLTransactionOutcome);
        assertEquals(ECLTransactionAuthorizationResult.DECLINED, ((ECLTransactionOutcome) declined).getAuthorizationResult());
    }

    /** Job: a balance inquiry with a debit card swiped on the simulated reader, and its PIN, answers the card's balance. */
    @Test
    public void inquiresDebitCardBalanceOnSimulatedReader() throws Exception {
        // A starting balance of 100.00 is reported as 10000 cents.
        gateway.withStartingBalance(new BigDecimal("100.00"));
        File card = File.createTempFile("debit", ".json");
        Files.writeString(card.toPath(), "{\"source\": \"SWIPE\", \"cardType\": \"DEBIT\", \"maskedPan\": \"4159280000002221\","
                + " \"encryptedCombineTrack1Data\": \"EB7CF6B961CF05B8\", \"ksn\": \"FFFF445566001840000D\", \"serviceCode\": \"000\","
                + " \"cardReaderPin\": {\"encryptionMethod\": \"DUKPT\", \"ksn\": \"FFFF445566001840000E\", \"pin\": \"9C1A4F20D6B73E58\"}}");
        // The simulated reader swipes the card described in this temporary file; the finally block
        // resets the reader to its default card and deletes the file, so later tests are not
        // affected.
        SimulatedCardReader.setMagCardFile(card.getPath());
        try {
            ECLAccountInterface account = connectSimulatedReader();
            Object outcome = process(account, account.getTransactionProcessor().createBalanceInquiryTransaction());
            approved(outcome);
            assertEquals(10000, ((ECLCardTransactionOutcome) outcome).getAccountBalance().getAmount());
        } finally {
            SimulatedCardReader.setMagCardFile(null);
            card.delete();
        }
    }

    /** Job: with a 3% credit surcharge, a 10.00 credit sale asks the surcharge of 0.30, and accepted it is approved for 10.30 with it. */
    @Test
    public void chargesAcceptedCreditSurchargeOnSimulatedReader() throws Exception {
        // 3% of a 10.00 sale is 30 cents, so the prompt reads "extraCharge 30" and the authorized
        // total is 1000 + 30 = 1030.
        gateway.withCreditSurcharge(new BigDecimal("3"));
        List<String> events = new ArrayList<>();
        ECLTransactionOutcome outcome = approvedOutcome(sell(events, ECLExtraChargeDecision.ACCEPT, null, null));
        assertTrue(events.toString(), events.contains("extraCharge 30"));
        assertEquals(1030, outcome.getAmountAuthorized().getAmount());
        assertEquals(30, outcome.getSurchargeAmount().getAmount());
    }

    /** A declined surcharge cancels the sale on the reader, and the sale never reaches the gateway. */
    @Test
    public void declinedCreditSurchargeCancelsSale() throws Exception {
        gateway.withCreditSurcharge(new BigDecimal("3"));
        List<String> events = new ArrayList<>();
        // A declined surcharge yields the error list, not an outcome, with a cancel as its first
        // error.
        Object errors = sell(events, ECLExtraChargeDecision.DECLINE, null, null);
        assertTrue(String.valueOf(errors), errors instanceof List);
        assertEquals(ECLCommerceError.Codes.ECLTransactionCanceled, ((ECLCommerceError) ((List<?>) errors).get(0)).getCode());
        assertTrue(events.toString(), events.contains("extraCharge 30"));
        // A fresh account's search finds nothing, which shows that no sale was posted to the
        // gateway.
        assertEquals(0, search(createConvergeAccount(new Listener(), "")).size());
    }

    /** Job: with a 2% service fee, a 10.00 sale asks the fee of 0.20 and the cardholder ZIP, and accepted the outcome shows the fee. */
    @Test
    public void chargesAcceptedPercentageServiceFeeOnSimulatedReader() throws Exception {
        // Service fee type "P" is a percentage: 2% of 1000 cents is 20. A ZIP given here makes the
        // AVS prompt appear among the events.
        gateway.withServiceFee("P", new BigDecimal("2"));
        List<String> events = new ArrayList<>();
        ECLTransactionOutcome outcome = approvedOutcome(sell(events, ECLExtraChargeDecision.ACCEPT, "12345", null));
        assertTrue(events.toString(), events.containsAll(List.of("extraCharge 20", "avs")));
        assertEquals(20, outcome.getServiceFeeAmount().getAmount());
    }

    /** Job: with DCC on and a card in euros, the offer shows the cardholder amount, and accepted the sale is converted. */
    @Test
    public void convertsAcceptedDccOfferOnSimulatedReader() throws Exception {
        // At a rate of 0.92, a 10.00 sale is offered as 9.20 EUR.
        gateway.withDcc("EUR", new BigDecimal("0.92"));
        List<String> events = new ArrayList<>();
        ECLCardTransactionOutcome outcome = (ECLCardTransactionOutcome) approvedOutcome(sell(events, null, null, ECLDccDecision.ACCEPT));
        assertTrue(events.toString(), events.contains("dcc 9.20 EUR"));
        assertEquals("9.20 EUR", outcome.getDccAmount().getCardholderAmountString() + " " + outcome.getDccAmount().getCardholderCurrency());
    }

    /**
     * Job: with a fixed service fee of 1.75 and DCC for a card in pounds, a 20.00 sale offers the fixed fee (total 21.75),
     * asks the cardholder ZIP and offers 15.80 GBP, and accepted all is approved with the fee and the conversion.
     */
    @Test
    public void chargesFixedServiceFeeWithAcceptedDccOfferOnSimulatedReader() throws Exception {
        // Fee type "A" is a fixed amount of 175 cents, so the total is 2000 + 175 = 2175. DCC
        // converts the 20.00 subtotal without the fee: 20.00 × 0.79 = 15.80 GBP, not 21.75 × 0.79.
        gateway.withServiceFee("A", new BigDecimal("1.75")).withDcc("GBP", new BigDecimal("0.79"));
        ECLAccountInterface account = connectSimulatedReader();
        ECLTransactionProcessorInterface processor = account.getTransactionProcessor();
        ECLCurrencyTransactionInterface sale = processor.createSaleTransactionWithSubtotal(new ECLMoney(USD, 2000));
        List<String> events = new ArrayList<>();
        ECLCardTransactionOutcome outcome = (ECLCardTransactionOutcome) approvedOutcome(StandInGatewayAccounts.process(account, sale,
                processor.createCardTender(), events, ECLExtraChargeDecision.ACCEPT, "30301", ECLDccDecision.ACCEPT));
        // The fee offer is read from the sale itself after processing, not from the outcome.
        ECLExtraChargeLookupOutcome offered = sale.getExtraChargeInfo().getExtraChargeLookupOutcome();
        assertEquals(ECLExtraChargeType.SERVICE_FEE_FIXED_AMOUNT, offered.getExtraChargeType());
        assertEquals(2175, offered.getTotalAmount().getAmount());
        assertTrue(events.toString(), events.containsAll(List.of("extraCharge 175", "avs", "dcc 15.80 GBP")));
        assertEquals(175, outcome.getServiceFeeAmount().getAmount());
        assertEquals("15.80 GBP", outcome.getDccAmount().getCardholderAmountString() + " " + outcome.getDccAmount().getCardholderCurrency());
    }

    /** A 10.00 sale on the simulated reader, answering its extra charge decision, cardholder ZIP and DCC decision as given. */
    private static Object sell(List<String> events, ECLExtraChargeDecision extraCharge, String zip, ECLDccDecision dcc) {
        // Each call builds a fresh account and connects the simulated reader again.
        ECLAccountInterface account = connectSimulatedReader();
        ECLTransactionProcessorInterface processor = account.getTransactionProcessor();
        return StandInGatewayAccounts.process(account, processor.createSaleTransactionWithSubtotal(new ECLMoney(USD, 1000)),
                processor.createCardTender(), events, extraCharge, zip, dcc);
    }

    /** A Converge account with the simulated card reader found and connected. */
    private static ECLAccountInterface connectSimulatedReader() {
        ECLAccountInterface account = createConvergeAccount(new Listener(), "");
        StandInGatewayAccounts.connectSimulatedReader(account);
        return account;
    }

    @Test
    public void voidsAndRefundsApprovedSales() throws Exception {
        ECLAccountInterface account = createConvergeAccount(new Listener(), "");
        // A keyed 10.00 sale is posted straight to the gateway, and its identifier is the one to
        // void.
        String first = saleId(1000);
        Object voided = process(account, account.getTransactionProcessor().createVoidTransactionWithTotal(new ECLMoney(USD, 1000), first));
        assertTrue(String.valueOf(voided), voided instanceof ECLTransactionOutcome);
        assertEquals(ECLTransactionAuthorizationResult.APPROVED, ((ECLTransactionOutcome) voided).getAuthorizationResult());
        // Voiding the same sale a second time returns errors.
        voided = process(account, account.getTransactionProcessor().createVoidTransactionWithTotal(new ECLMoney(USD, 1000), first));
        assertTrue("a voided sale is not voided again", voided instanceof List);

        String second = saleId(2000);
        // 1500 of the 2000 sale is refunded; a further 1000 would bring the total to 2500, over
        // the sale, so it returns errors.
        Object refund = process(account, account.getTransactionProcessor().createLinkedRefundTransactionWithTotal(new ECLMoney(USD, 1500), second));
        assertTrue(String.valueOf(refund), refund instanceof ECLTransactionOutcome);
        assertEquals(ECLTransactionAuthorizationResult.APPROVED, ((ECLTransactionOutcome) refund).getAuthorizationResult());
        refund = process(account, account.getTransactionProcessor().createLinkedRefundTransactionWithTotal(new ECLMoney(USD, 1000), second));
        assertTrue("no more than the sale is refunded", refund instanceof List);
    }

    @Test
    public void searchesSettlesAndEmailsReceipts() throws Exception {
        ECLAccountInterface account = createConvergeAccount(new Listener(), "");
        String id = saleId(1234);
        // The 600.00 sale, at the amount the decline test uses, does not appear among the search
        // results, which therefore hold only the first sale.
        saleId(60000);

        List<ECLTransactionSearchResult> found = search(account);
        assertEquals(1, found.size());
        assertEquals(id, found.get(0).getIdentifier());
        assertTrue("an open sale is voidable", found.get(0).isVoidable());

        // Settling is a funding request of type OCT_FUNDING sent to the process URL. The factory
        // then reads the settled count, given as a string, and the total, 1234 cents, from the
        // request's response.
        ConvergeTransactionRequest settle = send(false, new MoneyTransferFundingRequest(config, credentials("pin1"), ConvergeTransactionType.OCT_FUNDING, null));
        ECLSettleTransactionOutcome settled = factory.createECLSettleTransactionOutcome(settle, USD);
        assertEquals("1", settled.getSettleTransactionCount());
        assertEquals(1234, settled.getSettleTransactionAmount().getAmount());
        // After settlement the search reports the sale as committed.
        assertEquals(ECLTransactionState.COMMITTED, search(account).get(0).getState());

        ECLReceiptProcessorInterface receipts = account.getReceiptProcessor();
        AtomicReference<Object> emailed = new AtomicReference<>();
        // The receipt is built from a search result and emailed; either outcome is stored in
        // emailed, so runUntil stops on success or failure.
        receipts.emailReceipt(receipts.createReceiptForHistoricalTransaction(found.get(0)), "buyer@example.org", new ECLReceiptProcessingListener() {
            @Override
            public void receiptDidSucceed(ECLReceiptInterface receipt, ECLReceiptOutputType output) {
                emailed.set(output);
            }

            @Override
            public void receiptDidFail(ECLReceiptInterface receipt, ECLReceiptOutputType output, ECCError error) {
                emailed.set(error);
            }
        });
        runUntil(100, "", () -> emailed.get() != null);
        assertEquals(ECLReceiptOutputType.EMAIL, emailed.get());
        // The gateway logs each email as the transaction identifier followed by the address.
        assertEquals(List.of(id + " buyer@example.org"), gateway.getEmailsSent());
    }

    /**
     * Jobs on an account the starter made a SERVICE merchant: a tip adjust of a sale, and a pre-auth raised by an
     * increment, which the search then reports at its raised amount.
     */
    @Test
    public void adjustsTipsAndRaisesPreAuths() throws Exception {
        // The SERVICE market segment is set before the account is created, and these jobs run on
        // that account.
        gateway.withMarketSegment("SERVICE");
        ECLAccountInterface account = connectSimulatedReader();
        ECLTransactionProcessorInterface processor = account.getTransactionProcessor();
        String sale = saleId(1000);
        // A tip of 200 cents is adjusted onto the 1000 sale; the search later reports it as the
        // sale's gratuity.
        approved(process(account, processor.createTipAdjustTransaction(sale, new ECLMoney(USD, 200), false)));

        String preAuth = approved(process(account, processor.createPreAuthTransactionWithSubtotal(new ECLMoney(USD, 4000))));
        // An increment of 500 on the 4000 pre-auth raises it to 4500, which is the amount the
        // search reports.
        approved(process(account, processor.createPreAuthIncrementTransactionWithSubtotal(new ECLMoney(USD, 500), preAuth)));
        List<ECLTransactionSearchResult> found = search(account);
        // The search lists the sale first and the pre-auth second.
        assertEquals(List.of(sale, preAuth), List.of(found.get(0).getIdentifier(), found.get(1).getIdentifier()));
        assertEquals(200, found.get(0).getGratuity().getAmount());
        assertEquals(4500, found.get(1).getAmount().getAmount());
    }

    /** The identifier of an approved outcome. */
    private static String approved(Object outcome) {
        return approvedOutcome(outcome).getIdentifier();
    }

    /**
     * The type is checked before the cast, so a list of errors fails with its contents as the
     * message instead of a cast exception.
     */
    private static ECLTransactionOutcome approvedOutcome(Object outcome) {
        assertTrue(String.valueOf(outcome), outcome instanceof ECLTransactionOutcome);
        assertEquals(ECLTransactionAuthorizationResult.APPROVED, ((ECLTransactionOutcome) outcome).getAuthorizationResult());
        return (ECLTransactionOutcome) outcome;
    }

    /** The alpha edge server's URL reads back as that server's type. */
    @Test
    public void alphaEdgeServerUrlGivesItsServerType() {
        // The URL of this server type must map back to the same type.
        assertEquals(ECLServerType.IT_ALPHA_AFE_EXTERNAL, factory.getServerTypeBasedOnUrl(factory.getServerUrl(ECLServerType.IT_ALPHA_AFE_EXTERNAL)));
    }

    /** A negative converted amount written as JSON reads back as the same amount. */
    @Test
    public void negativeAmountReadsBackFromJson() throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        // -12.50 becomes -1250 cents and keeps its sign through a JSON write and read with
        // Jackson.
        String json = mapper.writeValueAsString(ConvergeResponseMapper.toMoneySupportingNegative(USD, "-12.50"));
        assertEquals(-1250, mapper.readValue(json, ECLMoneySupportingNegativeMoney.class).getAmount());
    }

    @Test
    public void validatesBmsCredentials() throws Exception {
        Listener listener = new Listener();
        ECLAccountInterface account = createConvergeAccount(listener, "");

        assertEquals("valid", validateBms(account));
        // The listener is asked for the password on each validation, so changing it after the
        // account exists makes the next validation fail.
        listener.password = "wrong";
        assertEquals(ECLCommerceError.Codes.ECLAccountInvalidCredentials, ((ECLCommerceError) validateBms(account)).getCode());
    }

    /**
     * Returns "valid" on success, or else the error the account reported.
     */
    private static Object validateBms(ECLAccountInterface account) throws InterruptedException {
        AtomicReference<Object> outcome = new AtomicReference<>();
        account.validateBmsCredentials(new ECLAccountValidationListener() {
            @Override
            public void accountDidValidate(ECLAccountInterface a) {
                outcome.set("valid");
            }

            @Override
            public void accountDidFailToValidate(ECLAccountInterface a, ECCError error) {
                outcome.set(error);
            }
        });
        runUntil(100, "", () -> outcome.get() != null);
        return outcome.get();
    }

    private ConvergeTransactionRequest sale(long cents) throws InterruptedException {
        // false sends to the process URL. The anonymous subclass carries the card number as an
        // extra public field on the request.
        return send(false, new ConvergeTransactionRequest(config, credentials("pin1"), ConvergeTransactionType.SALE_CREDITCARD,
                new ECLMoney(USD, cents), null, null, null, null, false, ECLTriState.NO, null, null) {
            public final String ssl_card_number = "4111111111111111"; // a keyed card
        });
    }

    private String saleId(long cents) throws InterruptedException {
        // The gateway's transaction identifier for the sale, taken from the parsed response.
        return sale(cents).getResponse().ssl_txn_id;
    }

    /** Processes a transaction through the account's transaction processor: its outcome, or the list of errors. */
    private static Object process(ECLAccountInterface account, ECLTransactionInterface transaction) {
        // The events recorded during processing are discarded here.
        return StandInGatewayAccounts.process(account, transaction, new ArrayList<>());
    }

    /** Searches through the account's historian with its default criteria. */
    @SuppressWarnings("unchecked")
    private static List<ECLTransactionSearchResult> search(ECLAccountInterface account) throws InterruptedException {
        // The default criteria, and an assertion that the answer is a list before the unchecked
        // cast.
        AtomicReference<Object> results = new AtomicReference<>();
        account.getHistorian().search(account.getHistorian().transactionSearchCriteria(), new ECLTransactionSearchListener() {
            @Override
            public void transactionSearchDidSucceed(ECLTransactionSearchCriteriaInterface criteria, String searchKey, List<ECLTransactionSearchResult> searchResults) {
                results.set(searchResults);
            }

            @Override
            public void transactionSearchDidFail(ECLTransactionSearchCriteriaInterface criteria, ECCError error) {
                results.set(error);
            }
        });
        runUntil(100, "", () -> results.get() != null);
        assertTrue(String.valueOf(results.get()), results.get() instanceof List);
        return (List<ECLTransactionSearchResult>) results.get();
    }

    private static MerchantCredentials credentials(String pin) {
        // The PIN is the only field that varies: "pin1" is accepted and "wrong" is refused.
        MerchantCredentials credentials = new MerchantCredentials(new ECCSensitiveData("merchant1"), new ECCSensitiveData("user1"),
                new ECCSensitiveData(pin), new ECCSensitiveData("vendor"), new ECCSensitiveData("pos"), new ECCSensitiveData("1.0"));
        credentials.setPlatform(Platform.ANDROID);
        return credentials;
    }

    /** Sends through the SDK's transport to the Converge URL of the simulator server type and waits for the answer. */
    private static <R extends TransportRequest> R send(boolean account, R request) throws InterruptedException {
        // Each of the three receiver callbacks counts the latch down, so the wait ends whether the
        // request is done, cancelled or never issued.
        CountDownLatch done = new CountDownLatch(1);
        ECCTransportServerInfo server = new ECCTransportServerInfo() {
            @Override public URL getUrl() throws MalformedURLException {
                // The account flag picks the account URL over the process URL of the simulator
                // server type.
                return account ? ServerUrls.getAccountUrl(ECLServerType.CONVERGE_SIMULATOR) : ServerUrls.getProcessUrl(ECLServerType.CONVERGE_SIMULATOR);
            }
            @Override public ECCSensitiveDataInterface getUsername() { return null; }
            @Override public ECCSensitiveDataInterface getPassword() { return null; }
            @Override public boolean isExternal() { return ServerUrls.isExternalServer(ECLServerType.CONVERGE_SIMULATOR); }
            @Override public boolean isUsernamePasswordRequired() { return false; }
            @Override public ECLProxyInfo getProxyInfo() { return null; }
        };
        // issueRequest must return true, otherwise no callback is expected and the wait would only
        // time out.
        assertTrue(new Transport(server, null, OkHttpClientFactory.PayloadType.XML).issueRequest(request, new TransportReceiverBase<R>() {
            @Override public void requestDone(R r) { done.countDown(); }
            @Override public void requestCancelled(R r) { done.countDown(); }
            @Override public void requestNotIssued(R r, ECCError error) { done.countDown(); }
        }));
        // After at most 10 s the request itself is returned, carrying the response or the error.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return request;
    }

    /** The Converge listener with the BMS credentials the stand-in BMS takes, its password to be changed. */
    private static final class Listener extends ConvergeListener {
        String password = "bmspass";

        @Override public ECCSensitiveDataInterface getBridgeMaintenanceSystemUsername(ECLAccountInterface a) { return new ECCSensitiveData("bmsuser"); }
        @Override public ECCSensitiveDataInterface getBridgeMaintenanceSystemPassword(ECLAccountInterface a) { return new ECCSensitiveData(password); }
    }
}
