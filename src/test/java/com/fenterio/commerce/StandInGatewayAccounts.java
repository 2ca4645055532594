package com.fenterio.commerce;

import static com.fenterio.commerce.MainLooperWait.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fenterio.commerce.datatype.ECLAVSField;
import com.fenterio.commerce.datatype.ECLCertificateInfo;
import com.fenterio.commerce.datatype.ECLConnectionMethod;
import com.fenterio.commerce.datatype.ECLConnectionType;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLTransactionPaymentAndAccountType;
import com.fenterio.commerce.datatype.ECLTriState;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import nornelin.content.Context;
import nornelin.content.android.AndroidContext;

import org.robolectric.RuntimeEnvironment;

import standin.gateway.ConvergeGatewayServer;
import standin.gateway.UnifiedGatewayServer;

/**
 * The gateway tests' accounts: each stand-in gateway started on this machine with the SDK initialized and pointed
 * at it, and account listeners that answer its credentials (Unified Gateway alias, secret, PA1, T1, sub-account SA1;
 * Converge merchant1, user1, pin1) and its server type.
 */
final class StandInGatewayAccounts {
    private StandInGatewayAccounts() {
    }

    /** Starts the stand-in Unified Gateway with sub-account SA1, points the SDK at it and initializes the SDK. */
    static UnifiedGatewayServer startUnifiedGateway() throws IOException {
        UnifiedGatewayServer gateway = new UnifiedGatewayServer("alias", "secret", "PA1", "T1", "INT1", "PROV1", new BigDecimal("100.00"))
                .addSubAccount("SA1", "Front desk", "PA1").start();
        System.setProperty("unifiedgateway.simulator.url", gateway.getBaseUrl());
        assertEquals(null, ECLCommerceAndroid.initialize(RuntimeEnvironment.getApplication(), new AndroidContext(RuntimeEnvironment.getApplication())));
        return gateway;
    }

    /** Starts the stand-in Converge gateway, points the SDK at it and initializes the SDK. */
    static ConvergeGatewayServer startConvergeGateway() throws IOException {
        ConvergeGatewayServer gateway = new ConvergeGatewayServer("merchant1", "user1", "pin1", new BigDecimal("500.00")).start();
        System.setProperty("converge.simulator.url", gateway.getBaseUrl());
        assertNull(ECLCommerceAndroid.initialize(RuntimeEnvironment.getApplication(), new AndroidContext(RuntimeEnvironment.getApplication())));
        return gateway;
    }

    /** A listener of type that answers the Unified Gateway credentials, and gives such a listener as its persistent settings; each other call goes to others. */
    @SuppressWarnings("unchecked")
    static <T> T unifiedGatewayListener(Class<T> type, InvocationHandler others) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "getApplicationContext": return new AndroidContext(RuntimeEnvironment.getApplication());
                case "getServerType": return ECLServerType.UG_UAT_EU;
                case "getMerchantAlias": return new ECCSensitiveData("alias");
                case "getMerchantSecretKey": return new ECCSensitiveData("secret");
                case "getProcessorAccountId": return new ECCSensitiveData("PA1");
                case "getSelectedTerminalId": return new ECCSensitiveData("T1");
                case "getSelectedAccountId": return new ECCSensitiveData("SA1");
                case "getPersistentSettings": return unifiedGatewayListener(ECLPersistentSettingsInterface.class, others);
                case "hashCode": return System.identityHashCode(proxy);
                case "equals": return proxy == args[0];
                case "toString": return type.getSimpleName();
                default: return others.invoke(proxy, method, args);
            }
        });
    }

    /** Creates a Converge account with listener and waits until it has its account information; fails, showing why, if it does not initialize. */
    static ECLAccountInterface createConvergeAccount(ConvergeListener listener, Object why) {
        ECLCommerce.createAccount(listener, ECLCommerce.commerceFactories.getDispatcher(), ECLPaymentGatewayType.Converge);
        runUntil(100, why, () -> listener.account != null && listener.account.getAccountInformation() != null || listener.failure != null);
        assertNull(listener.failure);
        return listener.account;
    }

    /** Finds, selects, connects and initializes the account's simulated card reader, as the app does. */
    static ECLCardReaderInterface connectSimulatedReader(ECLAccountInterface account) {
        AtomicReference<Object> done = new AtomicReference<>();
        assertNull(account.getCardReaders().findDevices(new ECLDevicesSearchingListener() {
            @Override public void uponSearchingDevice(ECLConnectionMethod method) { }
            @Override public void devicesSearchFound(String name, ECLDeviceConnectionType type) { }
            @Override public void devicesSearchDone(List<ECLDeviceSearchResult> results) { done.set(results); }
        }, ECLDeviceConnectionType.enumSetForAll(), null, 5));
        runUntil(100, "search", () -> done.get() != null);
        ECLCardReaderInterface reader = account.getCardReaders().selectDevice("SimulatedCardReader", EnumSet.allOf(ECLConnectionType.class));
        reader.connectAndInitialize(true);
        runUntil(100, "connect", reader::isConnectedAndInitialized);
        return reader;
    }

    /**
     * Processes a transaction by card (a manual settlement as such) through the account's transaction processor, answering
     * as a merchant would (no gratuity, no partial approval) and noting its other questions and its progress in events: its
     * outcome, or the list of errors, or "canceled".
     */
    static Object process(ECLAccountInterface account, ECLTransactionInterface transaction, List<String> events) {
        return process(account, transaction, account.getTransactionProcessor().createCardTender(), events);
    }

    /** The same with the card tender given. */
    static Object process(ECLAccountInterface account, ECLTransactionInterface transaction, ECLCardTenderInterface tender, List<String> events) {
        return process(account, transaction, tender, events, null, null, null);
    }

    /**
     * The same, answering an extra charge decision with extraCharge, the cardholder ZIP with zip and a DCC decision with
     * dcc where not null; the events note the extra charge amount and the DCC offer's cardholder amount and currency.
     */
    static Object process(ECLAccountInterface account, ECLTransactionInterface transaction, ECLCardTenderInterface tender, List<String> events,
                          ECLExtraChargeDecision extraCharge, String zip, ECLDccDecision dcc) {
        AtomicReference<Object> result = new AtomicReference<>();
        ECLTransactionProcessorInterface processor = account.getTransactionProcessor();
        ECLTransactionProcessingListener listener = new ECLTransactionProcessingListener() {
            @Override public void shouldProvideInformation(ECLTransactionInterface t, ECLTenderInterface tender, ECLTransactionRequirementsInterface r, ECLTenderRequirementsInterface tr) {
                if (r.isGratuityRequired()) ((ECLCurrencyTransactionInterface) t).setAppGratuity(null);
                if (r.requiresSpecifyingIsPartialApprovalAllowed()) ((ECLCurrencyTransactionInterface) t).setIsPartialApprovalAllowed(ECLTriState.NO);
                if (tr.isDigitalSignatureRequired()) { events.add("signature"); result.set("signature"); return; } // asked for a signature, it gives none and ends: "signature"
                processor.continueProcessingTransaction(t, tender, this);
            }
            @Override public void requireAvsFieldInformation(ECLTransactionInterface t, ECLTenderInterface tender, ECLAVSField f, ECLTransactionProcessingCallbackListener c) {
                events.add("avs");
                if (zip != null) c.setAvsFieldContent(t, tender, f, zip);
            }
            @Override public void requireDccDecision(ECLTransactionInterface t, ECLTenderInterface tender, ECLDccEligibilityInfo i, ECLTransactionProcessingCallbackListener c) {
                events.add("dcc " + i.getCardholderAmount() + " " + i.getCardholderCurrency());
                if (dcc != null) c.setDccDecision(t, tender, i, dcc);
            }
            @Override public void needsPaymentAccountTypeSelection(ECLTransactionInterface t, ECLTenderInterface tender, EnumSet<ECLTransactionPaymentAndAccountType> o, ECLTransactionProcessingCallbackListener c) { events.add("accountType"); }
            @Override public void transactionDidFail(ECLTransactionInterface t, ECLTenderInterface tender, List<ECCError> errors) { events.add("transactionDidFail " + errors); result.set(errors); }
            @Override public void transactionDidComplete(ECLTransactionInterface t, ECLTenderInterface tender, ECLTransactionOutcome outcome) { result.set(outcome); }
            @Override public void transactionDidCancel(ECLTransactionInterface t, ECLTenderInterface tender) { result.set("canceled"); }
            @Override public void uponSearchingDevices(EnumSet<ECLConnectionType> types) { }
            @Override public void shouldSetCardReaderToUse(ECLTransactionInterface t, ECLTenderInterface tender, List<String> names) { events.add("shouldSetCardReaderToUse " + names); }
            @Override public void cardReaderTransactionFinalized(ECLTransactionInterface t, ECLTenderInterface tender) { }
            @Override public void handleBinLookupComplete(ECLTransactionInterface t, ECLTenderInterface tender, ECLBinLookupResult r) { }
            @Override public void requireExtraChargeDecision(ECLTransactionInterface t, ECLTenderInterface tender, ECLExtraChargeLookupOutcome i, ECLTransactionProcessingCallbackListener c) {
                events.add("extraCharge " + i.getExtraChargeAmount().getAmount());
                if (extraCharge != null) c.setExtraChargeDecision(t, tender, i, extraCharge);
            }
            @Override public void transactionProgress(ECLTransactionProgress p, ECLTransactionInterface t, ECLTenderInterface tender) { events.add(String.valueOf(p)); }
        };
        if (transaction instanceof ECLManualSettlementTransactionInterface) {
            processor.manualSettleTransactions((ECLManualSettlementTransactionInterface) transaction, listener);
        } else {
            processor.processTransaction(transaction, tender, listener);
        }
        runUntil(100, events, () -> result.get() != null);
        return result.get();
    }

    /** A Converge account listener that answers the Converge credentials, no BMS credentials, and keeps the account it initializes or the error. */
    static class ConvergeListener implements ECLConvergeAccountListener {
        ECLAccountInterface account;
        ECCError failure;

        @Override public ECCSensitiveData getPartnerAppId(ECLAccountInterface a) { return null; }
        @Override public ECCSensitiveData getVendorAppName(ECLAccountInterface a) { return new ECCSensitiveData("pos"); }
        @Override public ECCSensitiveData getVendorAppVersion(ECLAccountInterface a) { return new ECCSensitiveData("1.0"); }
        @Override public ECCSensitiveData getMerchantId(ECLAccountInterface a) { return new ECCSensitiveData("merchant1"); }
        @Override public ECCSensitiveData getUserId(ECLAccountInterface a) { return new ECCSensitiveData("user1"); }
        @Override public ECCSensitiveData getPin(ECLAccountInterface a) { return new ECCSensitiveData("pin1"); }
        @Override public ECCSensitiveData getVendorId(ECLAccountInterface a) { return new ECCSensitiveData("vendor"); }
        @Override public void accountDidInitialize(ECLAccountInterface a) { account = a; }
        @Override public void accountDidFailToInitialize(ECLAccountInterface a, ECCError error) { failure = error; }
        @Override public void accountDefaultCurrencyDidChange(ECLAccountInterface a, ECLCurrencyCode currencyCode) { }
        @Override public Context getApplicationContext() { return new AndroidContext(RuntimeEnvironment.getApplication()); }
        @Override public ECLPersistentSettingsInterface getPersistentSettings() { return settings; }
        @Override public ECLProxyInfo getProxyInfo() { return null; }
        @Override public ECLServerType getServerType() { return ECLServerType.CONVERGE_SIMULATOR; }
        @Override public void certificateUpdateRequired(ECLCertificateInfo certificateInfo) { }
        @Override public ECCSensitiveDataInterface getBridgeMaintenanceSystemUsername(ECLAccountInterface a) { return null; }
        @Override public ECCSensitiveDataInterface getBridgeMaintenanceSystemPassword(ECLAccountInterface a) { return null; }
        @Override public void bridgeMaintenanceSystemSuccess() { }
        @Override public void bridgeMaintenanceSystemFailure(ECCError error) { }
        @Override public ECLStoreAndForwardListener getStoreAndForwardListener() { return null; }

        private final ECLPersistentSettingsInterface settings = new ECLPersistentSettingsInterface() {
            private final Map<String, String> values = new HashMap<>();
            @Override public void saveSetting(String key, String value) { values.put(key, value); }
            @Override public String retrieveSettingForKey(String key) { return values.get(key); }
            @Override public void clearSettingForKey(String key) { values.remove(key); }
        };
    }
}
