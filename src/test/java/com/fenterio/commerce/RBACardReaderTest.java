package com.fenterio.commerce;

import static com.fenterio.commerce.MainLooperWait.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fenterio.commerce.datatype.ECLAVSField;
import com.fenterio.commerce.datatype.ECLConnectionCriteria;
import com.fenterio.commerce.datatype.ECLConnectionMethod;
import com.fenterio.commerce.datatype.ECLConnectionType;
import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLSignatureOption;
import com.fenterio.commerce.datatype.ECLTime;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;
import com.fenterio.commerce.datatype.ECLTriState;

import com.alnolix.rba_sdk.RBA_API;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.gateway.ConvergeGatewayServer;

/** The Ingenico reader jobs through RBACardReaderProvider, against the RBA SDK stand-in's reader on USB. */
@RunWith(RobolectricTestRunner.class)
public class RBACardReaderTest {
    private final CallRecorder calls = new CallRecorder();
    private final List<String> events = calls.events;
    /** The arguments after the first of each recorded call. */
    private final List<Object> results = calls.results;
    private RBACardReaderProvider provider;
    private ECLConnectionCriteria defaultCriteria;
    private ECLCardReaderInterface reader;
    private ConvergeGatewayServer gateway;

    @Before
    public void setUp() {
        defaultCriteria = ECLConnectionConfiguration.getInstance().getConnectionCriteria();
        ECLCommerceAndroid.initializeSimulator(RuntimeEnvironment.getApplication());
        provider = new RBACardReaderProvider(ECLCommerce.commerceFactories.getDispatcher(),
                ECLCommerce.commerceFactories.getContext(), RBAFactoryAndroidImplementation.class.getName(), true);
    }

    @After
    public void restoreConnectionCriteria() throws ECLCommerceException {
        ECLConnectionConfiguration.getInstance().setConnectionCriteria(defaultCriteria);
    }

    /** The stand-in's reader lives on between tests: the next test's search finds it only once it is let go. */
    @After
    public void disconnectReader() {
        if (reader != null && reader.isConnectedAndInitialized()) {
            reader.disconnect();
            await("cardReaderDisconnected");
        }
    }

    /** Stops the test's Converge stand-in and clears the gateway and reader settings the Converge tests set. */
    @After
    public void stopGateway() {
        if (gateway != null) {
            gateway.stop();
        }
        for (String setting : new String[]{"converge.simulator.url", "rba.standin.formKey", "rba.testcard.source", "rba.standin.numericInput",
                "rba.standin.gratuityKey", "rba.testcard.cvm", "rba.standin.signature"}) {
            System.clearProperty(setting);
        }
    }

    private <T> T recorder(Class<T> type) {
        return calls.of(type);
    }

    private void await(String event) {
        runUntil(0, events, () -> events.stream().anyMatch(e -> e.startsWith(event)));
    }

    /** The name of the reader a search on USB finds; the search leaves it disconnected. */
    private String find() {
        provider.findDevice(recorder(DeviceProviderSearchingListener.class), EnumSet.of(ECLDeviceConnectionType.WIRED),
                new ECLConnectionCriteria.Builder().setEnabledConnectionTypes(EnumSet.of(ECLConnectionType.USB)).build(), false, 10);
        await("deviceProviderSearchDone");
        return events.stream().filter(e -> e.startsWith("deviceProviderSearchFound ")).findFirst().get().substring(26);
    }

    private ECLCardReaderInterface findAndConnect() {
        reader = provider.provide(find(), EnumSet.of(ECLConnectionType.USB));
        reader.addConnectionListener(recorder(ECLCardReaderListener.class));
        reader.connectAndInitialize(true);
        await("cardReaderInitialized");
        return reader;
    }

    /** Job: a search finds the reader on USB; it connects and gives its device information. */
    @Test
    public void findsAndConnectsAReaderAndReadsItsInformation() {
        ECLCardReaderInterface reader = findAndConnect();
        assertEquals("S0000001", reader.getSerialNumber());

        reader.getAttributesForInitializedCardReader(false, false, recorder(ECLCardReaderGetAttributesForInitializedCardReaderListener.class));
        await("cardReaderGetAttributesForInitializedCardReader");
        ECLCardReaderAttributes attributes = (ECLCardReaderAttributes) results.get(results.size() - 1);
        assertNotNull(events.toString(), attributes.getPaymentAppVersion());
    }

    /**
     * Selecting a reader resets its language on a thread of its own while the reader connects: a reader not
     * connected yet is left to its connect, not connected from that thread.
     */
    @Test
    public void resettingTheLanguageOfAReaderNotConnectedLeavesItDisconnected() {
        CardReader selected = (CardReader) provider.provide(find(), EnumSet.of(ECLConnectionType.USB));
        selected.resetCurrentLanguage();
        assertEquals(RBA_API.ConnectionStatus.DISCONNECTED, RBA_API.GetConnectionStatus());
    }

    /** Job: a setting written to the reader (its daily reboot time) reads back from its configuration, and clears. */
    @Test
    public void writesReadsAndClearsConfiguration() {
        ECLCardReaderInterface reader = findAndConnect();
        reader.setDailyRebootTime(new ECLTime(3, 15), recorder(ECLCardReaderSetDailyRebootTimeListener.class));
        await("deviceOperationCompleted");
        reader.readConfiguration(EnumSet.of(ECLFenterioConfigurationType.DAILY_REBOOT_TIME), recorder(ECLCardReaderOperationListener.class));
        assertEquals(events.toString(), "0315", ((Map<?, ?>) results.get(results.size() - 1)).get(ECLFenterioConfigurationType.DAILY_REBOOT_TIME));

        events.clear();
        reader.clearFenterioConfiguration(List.of(ECLFenterioConfigurationType.DAILY_REBOOT_TIME), recorder(ECLCardReaderOperationListener.class));
        await("deviceOperationCompleted");
        reader.readConfiguration(EnumSet.of(ECLFenterioConfigurationType.DAILY_REBOOT_TIME), recorder(ECLCardReaderOperationListener.class));
        assertEquals(events.toString(), Map.of(), results.get(results.size() - 1));
    }

    /** Job: the CA public keys are written to the reader's key files (it reboots to load them), their date comes back, and the reader connects again. */
    @Test
    public void updatesKeys() {
        // As an account hands its terminal configuration to the providers: the keys files are the US ones.
        provider.setTerminalConfiguration(new ECLTerminalConfiguration(ECLLanguageInformation.getLanguageFromString("en_US"),
                ECLCountryCode.US, ECLCurrencyCode.USD, null));
        ECLCardReaderInterface reader = findAndConnect();
        List<ECLPublicKeyData> keys = Collections.singletonList(new ECLPublicKeyData("A000000003", "01", "92", "01",
                "996AF56F569187D09293C14810450ED8EE3357397B18A2458EFAA92DA3B6DF6514EC060195318FD43BE9B8F0CC669E3F844057CBDDF8BDA191BB64473BC8DC9A730DB8F6B4EDE3924186FFD9B8C7735789C23A36BA0B8AF65372EB57EA5D89E7D14E9C7B6B557460F10885DA16AC923F15AF3758F0F03EBD3C5C2C949CBA306DB44E6A2C076C5F67E281D7EF56785DC4D75945E491F01918800A9E2DC66F60080566CE0DAF8D17EAD46AD8E30A247C9F",
                "B0", "03", "429C954A3859CEF91295F663C963E582ED6EB253"));
        reader.updateKeys(recorder(ECLCardReaderUpdateKeysListener.class), keys, "20261216");
        await("deviceOperationCompleted");
        ECLCardReaderKeysResult keysResult = (ECLCardReaderKeysResult) results.stream()
                .filter(r -> r instanceof ECLCardReaderKeysResult).findFirst().orElseThrow(() -> new AssertionError(events));
        assertEquals("20261216", keysResult.getUpdatedDate());

        // Connected again after that reboot, the reader initializes and updates once, with no stray error.
        await("cardReaderDisconnected");
        events.clear();
        reader.connectAndInitialize(true);
        await("cardReaderUpdateSucceeded");
        assertEquals(List.of("cardReaderConnectedAndWillInitialize", "cardReaderInitialized CONNECTED_UNKNOWN",
                "cardReaderWillUpdateConfiguration", "cardReaderUpdateSucceeded"), events);
    }

    /** An update of a reader not connected fails, and the listener hears of it. */
    @Test
    public void updatingAReaderNotConnectedFails() {
        ECLCardReaderInterface reader = provider.provide(find(), EnumSet.of(ECLConnectionType.USB));
        reader.addConnectionListener(recorder(ECLCardReaderListener.class));
        reader.update(true);
        await("cardReaderUpdateError");
        assertEquals(events.toString(), "cardReaderUpdateError ECLCardReaderNotConnected", events.get(events.size() - 1));
    }

    /** Job: the reader resets its state, then reboots on request, and the app hears both. */
    @Test
    public void resetsAndReboots() {
        ECLCardReaderInterface reader = findAndConnect();
        reader.reset();
        await("cardReaderDidReset");
        reader.reboot();
        await("cardReaderWillReboot");
    }

    /** Job: outside a transaction the reader gives swiped card data, then a PIN for it and a signature. */
    @Test
    public void retrievesCardDataPinAndSignature() {
        ECLCardReaderInterface reader = findAndConnect();
        reader.retrieveCardData(recorder(ECLCardReaderRetrieveCardDataListener.class), EnumSet.of(ECLCardEntryType.SWIPE));
        await("deviceOperationCompleted");
        ECLMagStripeCardData card = (ECLMagStripeCardData) results.get(results.size() - 1);
        assertNotNull(events.toString(), card.getMaskedPan());

        events.clear();
        reader.retrievePin(recorder(ECLCardReaderRetrievePinListener.class), card);
        await("deviceOperationCompleted");
        assertNotNull(events.toString(), ((ECLCardReaderPin) results.get(results.size() - 1)).getKsn());

        events.clear();
        reader.retrieveSignature(recorder(ECLCardReaderRetrieveSignatureListener.class));
        await("deviceOperationCompleted");
        assertNotNull(((ECLSignatureData) results.get(results.size() - 1)).getData());
    }

    /** Job: the reader validates a MAC of the data (as a Canadian debit host's answer carries): the MAC it calculated of the data, not another. */
    @Test
    public void validatesAMacOfTheData() {
        ECLCardReaderInterface reader = findAndConnect();
        reader.calculateMacValue(ECLMacValueData.MacType.CANADA, new ECCSensitiveData("003000 000000001000 000123 "), false,
                recorder(ECLCardReaderCalculateMacValueListener.class));
        await("cardReaderCalculatedMacValue");
        ECCSensitiveDataInterface mac = ((ECLMacValueData) results.get(results.size() - 1)).getMacValue();
        for (ECCSensitiveDataInterface original : List.of(mac, new ECCSensitiveData("0000000000000000"))) {
            events.clear();
            reader.validateMacValue(ECLMacValueData.MacType.CANADA, new ECCSensitiveData("003000 000000001000 000123 "), false, original,
                    recorder(ECLCardReaderValidateMacValueListener.class));
            await("deviceOperationCompleted");
            assertTrue(events.toString(), events.contains("deviceOperationCompleted " + (original == mac)));
        }
    }

    /** Job: the reader shows a form, and the customer confirms the amount on it. */
    @Test
    public void showsAFormAndConfirmsAnAmount() {
        ECLCardReaderInterface reader = findAndConnect();
        reader.showForm(recorder(ECLCardReaderShowFormListener.class), ECLCardReaderInterface.Form.THANK_YOU);
        await("deviceOperationCompleted");
        assertEquals(ECLCardReaderInterface.Form.THANK_YOU, results.get(results.size() - 1));

        events.clear();
        reader.confirmAmount(recorder(ECLCardReaderConfirmAmountListener.class), new ECLMoney(ECLCurrencyCode.USD, 1000), ECLTransactionType.SALE, true);
        await("deviceOperationCompleted");
        assertTrue(events.toString(), ((ECLCardReaderAmountConfirmationResult) results.get(results.size() - 1)).isConfirmed());
    }

    /** Job: a sale with a card swiped on the reader reaches the Converge stand-in gateway with the card, and is approved. */
    @Test
    public void sellsWithASwipedCardThroughConverge() throws Exception {
        System.setProperty("rba.testcard.track1", "%B5454545454545454^TEST/CARD^30121010000000000000?");
        System.setProperty("rba.testcard.track2", ";5454545454545454=30121010000000000000?");
        try {
            ECLCardTransactionOutcome outcome = (ECLCardTransactionOutcome) sellThroughConverge("btnb");
            assertEquals(events.toString(), ECLTransactionAuthorizationResult.APPROVED, outcome.getAuthorizationResult());
            assertEquals("************5454", outcome.getMaskPan());
            assertEquals(ECLCardTenderScheme.MASTERCARD, outcome.getCardScheme());
        } finally {
            System.clearProperty("rba.testcard.track1");
            System.clearProperty("rba.testcard.track2");
        }
    }

    /** Job: a SERVICE merchant's sale asks the tip on the reader; the 18% the customer chooses there goes to the gateway with the sale. */
    @Test
    public void sellsWithTheTipChosenOnTheReader() throws Exception {
        System.setProperty("rba.standin.gratuityKey", "btn2"); // 15%, 18% and 20% are shown
        ECLCardTransactionOutcome outcome = sellWithGratuityRequested();
        assertEquals(events.toString(), 1180, outcome.getAmountAuthorized().getAmount());
        assertEquals(180, outcome.getGratuity().getAmount()); // as the gateway answers the tip it got
    }

    /** Job: the customer cancels the tip on the reader and confirms it: the sale goes on without one. */
    @Test
    public void sellsWithoutATipCancelledOnTheReader() throws Exception {
        System.setProperty("rba.standin.gratuityKey", "X"); // the cancel key
        ECLCardTransactionOutcome outcome = sellWithGratuityRequested();
        assertEquals(events.toString(), 1000, outcome.getAmountAuthorized().getAmount());
        assertTrue(events.toString(), events.contains("GRATUITY_CANCELLATION_CONFIRMATION_COMPLETED"));
    }

    /** A SERVICE merchant's credit sale of 10.00 with gratuity requested, approved. */
    private ECLCardTransactionOutcome sellWithGratuityRequested() throws Exception {
        System.setProperty("rba.standin.formKey", "btnb");
        gateway = StandInGatewayAccounts.startConvergeGateway().withMarketSegment("SERVICE");
        ECLAccountInterface account = connectThroughConverge();
        ECLCurrencyTransactionInterface sale = account.getTransactionProcessor().createSaleTransactionWithSubtotal(new ECLMoney(ECLCurrencyCode.USD, 1000));
        sale.setGratuityRequested(true);
        return approved(StandInGatewayAccounts.process(account, sale, events));
    }

    /** Job: a sale with a chip card inserted in the reader is approved by the Converge stand-in gateway and the card. */
    @Test
    public void sellsWithAChipCardThroughConverge() throws Exception {
        System.setProperty("rba.testcard.source", "S");
        try {
            ECLTransactionOutcome outcome = sellThroughConverge("btnb");
            assertEquals(events.toString(), ECLTransactionAuthorizationResult.APPROVED, outcome.getAuthorizationResult());
            assertEquals(ECLCardEntryType.EMV_CONTACT, ((ECLCardTransactionOutcome) outcome).getCardEntryType());
        } finally {
            System.clearProperty("rba.testcard.source");
        }
    }

    /** Job: a chip sale whose card asks for a signature, with the tender's signature option on, carries the signature drawn on the reader; the app is not asked for one. */
    @Test
    public void sellsWithAChipCardSignedOnTheReaderThroughConverge() throws Exception {
        assertEquals(events.toString(), "10,10;40,30;70,10~20,40;60,40", sellWithASignatureCvmThroughConverge().getDigitalSignature().getData());
    }

    /** A signature cancelled on the reader is the tender's cancelled signature: the app is not asked for one either. */
    @Test
    public void aSignatureCancelledOnTheReaderIsCancelled() throws Exception {
        System.setProperty("rba.standin.signature", "");
        assertTrue(events.toString(), sellWithASignatureCvmThroughConverge().getDigitalSignature().isCancelled());
    }

    /** An approved chip sale of 10.00 whose card asks for a signature (CVM 1E0300), with the tender's signature option on; its tender. */
    private ECLCardTenderInterface sellWithASignatureCvmThroughConverge() throws Exception {
        System.setProperty("rba.testcard.source", "S");
        System.setProperty("rba.testcard.cvm", "1E0300"); // signature, if the terminal supports it
        System.setProperty("rba.standin.formKey", "btnb");
        ECLAccountInterface account = connectThroughConverge();
        ECLCardTenderInterface tender = account.getTransactionProcessor().createCardTender();
        tender.setSignatureOption(ECLSignatureOption.ENABLED_ALL);
        approved(StandInGatewayAccounts.process(account, account.getTransactionProcessor().createSaleTransactionWithSubtotal(new ECLMoney(ECLCurrencyCode.USD, 1000)), tender, events));
        return tender;
    }

    /** Job: a debit sale, with the PIN the customer enters on the reader, is approved by the Converge stand-in gateway (which refuses a debit sale without a PIN block). */
    @Test
    public void sellsWithADebitCardAndPinThroughConverge() throws Exception {
        approved(sellThroughConverge("btna")); // the customer picks debit (A) on the payment type menu
    }

    /** Job: a debit balance inquiry (account type and PIN on the reader) answers the card's balance less what was approved on it. */
    @Test
    public void inquiresTheBalanceOfADebitCardThroughConverge() throws Exception {
        ECLAccountInterface account = connectThroughConverge();
        gateway.withStartingBalance(new BigDecimal("200.00"));
        System.setProperty("rba.standin.formKey", "btnb");
        approved(StandInGatewayAccounts.process(account, account.getTransactionProcessor().createSaleTransactionWithSubtotal(new ECLMoney(ECLCurrencyCode.USD, 1000)), events));
        System.setProperty("rba.standin.formKey", "btna");
        ECLCardTransactionOutcome outcome = approved(StandInGatewayAccounts.process(account, account.getTransactionProcessor().createBalanceInquiryTransaction(), events));
        assertEquals(19000, outcome.getAccountBalance().getAmount());
    }

    /** Job: a manually keyed sale asks the customer's ZIP on the reader for AVS, and goes on with it to approval. */
    @Test
    public void keysASaleWithTheZipEnteredOnTheReader() throws Exception {
        System.setProperty("rba.testcard.source", "H");
        System.setProperty("rba.standin.numericInput", "12345");
        System.setProperty("rba.standin.formKey", "btnb");
        ECLAccountInterface account = connectThroughConverge();
        ECLCardTenderInterface tender = account.getTransactionProcessor().createCardTender();
        tender.setAllowedCardEntryTypes(EnumSet.of(ECLCardEntryType.MANUALLY_ENTERED));
        tender.setRequireAvsForManualKeyTransaction(true);
        tender.setCardPresent(ECLTriState.YES);
        approved(StandInGatewayAccounts.process(account, account.getTransactionProcessor().createSaleTransactionWithSubtotal(new ECLMoney(ECLCurrencyCode.USD, 1000)), tender, events));
        assertTrue(events.toString(), tender.hasAvsData(ECLAVSField.CARDHOLDER_ZIP));
    }

    private ECLCardTransactionOutcome approved(Object outcome) {
        assertTrue(events.toString(), outcome instanceof ECLCardTransactionOutcome);
        assertEquals(events.toString(), ECLTransactionAuthorizationResult.APPROVED, ((ECLTransactionOutcome) outcome).getAuthorizationResult());
        return (ECLCardTransactionOutcome) outcome;
    }

    /** A sale of 10.00 through the reader, with the card of the RBA stand-in and the payment type menu's key, and its outcome. */
    private ECLTransactionOutcome sellThroughConverge(String paymentTypeKey) throws Exception {
        System.setProperty("rba.standin.formKey", paymentTypeKey);
        ECLAccountInterface account = connectThroughConverge();
        Object outcome = StandInGatewayAccounts.process(account, account.getTransactionProcessor().createSaleTransactionWithSubtotal(new ECLMoney(ECLCurrencyCode.USD, 1000)), events);
        assertTrue(events.toString(), outcome instanceof ECLTransactionOutcome);
        return (ECLTransactionOutcome) outcome;
    }

    /** A Converge account on the Converge stand-in, started for the test unless it was, with the RBA stand-in's reader found on USB and connected. */
    private ECLAccountInterface connectThroughConverge() throws Exception {
        gateway = gateway != null ? gateway : StandInGatewayAccounts.startConvergeGateway();
        ECLAccountInterface account = StandInGatewayAccounts.createConvergeAccount(new StandInGatewayAccounts.ConvergeListener(), events);

        ECLConnectionConfiguration.getInstance().setConnectionCriteria(
                new ECLConnectionCriteria.Builder().setEnabledConnectionTypes(EnumSet.of(ECLConnectionType.USB)).build());
        account.getCardReaders().findDevices(new ECLDevicesSearchingListener() {
            @Override public void uponSearchingDevice(ECLConnectionMethod method) { }
            @Override public void devicesSearchFound(String name, ECLDeviceConnectionType type) { events.add("found " + name); }
            @Override public void devicesSearchDone(List<ECLDeviceSearchResult> searchResults) { events.add("devicesSearchDone"); }
        }, EnumSet.of(ECLDeviceConnectionType.WIRED), null, 10);
        await("devicesSearchDone");
        String name = events.stream().filter(e -> e.startsWith("found l3000")).findFirst().orElseThrow(() -> new AssertionError(events)).substring(6);
        reader = account.getCardReaders().selectDevice(name, EnumSet.of(ECLConnectionType.USB));
        reader.addConnectionListener(recorder(ECLCardReaderListener.class));
        reader.connectAndInitialize(true);
        await("cardReaderInitialized");
        return account;
    }
}
