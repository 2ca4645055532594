/*
 * Runs account jobs against a local Unified Gateway server that each test starts and stops. The
 * jobs cover account creation over HTTP or through the host module, account information,
 * provisioning, sub-accounts, the auto-settlement time, card sales with refund, void, search,
 * manual settlement and credit surcharge, and two failure answers. Recorder proxies note each
 * listener call in events and each result in payloads, and the tests wait on those lists. The
 * server knows sub-account SA1 under processor account PA1 and SA2 under PA9, while the listener
 * answers PA1, so provisioning and sub-account results are expected to show only SA1.
 */
package com.fenterio.commerce;

import static com.fenterio.commerce.MainLooperWait.runUntil;
import static com.fenterio.commerce.StandInGatewayAccounts.connectSimulatedReader;
import static com.fenterio.commerce.StandInGatewayAccounts.process;
import static com.fenterio.commerce.StandInGatewayAccounts.startUnifiedGateway;
import static com.fenterio.commerce.StandInGatewayAccounts.unifiedGatewayListener;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLExtraChargeType;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLTimeWithTimeZone;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;
import com.fenterio.spp.hostmodule.api.HostModuleResponseDeserialization;

import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.gateway.UnifiedGatewayServer;

/**
 * The Unified Gateway accounts, over HTTP (UnifiedGatewayAccount, as /hostAccountCreatorPlugin.json
 * selects it) and through the host module (UnifiedGatewayAccountSPP, as its plugin creator makes it,
 * on the native host module stand-in), against the stand-in gateway each test starts on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class UnifiedGatewayAccountTest {
    private final List<String> events = new ArrayList<>();
    /**
     * The last argument of each success or payload callback, in arrival order. Tests read it by
     * position, 0 for the first job and 1 for the second, or clear it before a new job.
     */
    private final List<Object> payloads = new ArrayList<>();
    private UnifiedGatewayServer gateway;

    @Before
    public void start() throws Exception {
        // SA2 sits under PA9, not the PA1 the listener answers, so the tests expect it to be left
        // out of the results they check.
        gateway = startUnifiedGateway().addSubAccount("SA2", "Elsewhere", "PA9");
    }

    @After
    public void stop() {
        // Stopping the server and clearing its URL property after each test means no later code in
        // the JVM is pointed at a stopped server.
        gateway.stop();
        System.clearProperty("unifiedgateway.simulator.url");
    }

    /** Records the calls of a listener interface; the account listener answers the gateway credentials. */
    private <T> T recorder(Class<T> type) {
        return unifiedGatewayListener(type, (proxy, method, args) -> {
            // An event reads, for example, completed false ECLAccountInvalidCredentials: the
            // method name, then the first argument when it is a Boolean, then the code when the
            // last argument is an ECLCommerceError. A proxy receives null args for a method
            // without parameters, so a non-null args has at least one element and args.length - 1
            // is never negative.
            events.add(method.getName() + (args != null && args.length > 0 && args[0] instanceof Boolean ? " " + args[0] : "")
                    + (args != null && args[args.length - 1] instanceof ECLCommerceError ? " " + ((ECLCommerceError) args[args.length - 1]).getCode() : ""));
            // Methods whose names start with completedWithPayload or end in DidSucceed carry their
            // result as the last argument, and that result is kept in payloads.
            if (args != null && (method.getName().startsWith("completedWithPayload") || method.getName().endsWith("DidSucceed"))) {
                payloads.add(args[args.length - 1]);
            }
            // A primitive boolean return cannot be null, so such methods get false.
            return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
        });
    }

    private UnifiedGatewayAccountSPP createAccount() {
        // as ECLCommerce.createAccount does, with the SPP creator in place of the one the shipped plugin list names
        ECLCommerce.commerceFactories.loadPlugins(ECLPaymentGatewayType.UnifiedGateway);
        ECLAccountInterface account = new UnifiedGatewayAccountCreatorSPP().createAccountIfAppropriate(
                recorder(ECLUnifiedGatewayAccountListener.class), ECLCommerce.commerceFactories.getDispatcher(),
                ECLPaymentGatewayType.UnifiedGateway);
        // the account retrieves its information once by itself after it initializes
        runUntil(100, events, () -> events.contains("accountDefaultCurrencyDidChange"));
        // The cast holds because the account comes from the host-module creator used above.
        return (UnifiedGatewayAccountSPP) account;
    }

    /** Job: create the account the plugin definitions select for Unified Gateway (HTTP), then retrieve its information. */
    @Test
    @SuppressWarnings("unchecked")
    public void createHttpAccountRetrieveInformationAndProvision() {
        ECLAccountInterface[] created = new ECLAccountInterface[1];
        ECLUnifiedGatewayAccountListener listener = recorder(ECLUnifiedGatewayAccountListener.class);
        // A pass-through proxy keeps the account handed to accountDidInitialize and forwards every
        // call to the recorder, so events still note it.
        ECLCommerce.createAccount((ECLUnifiedGatewayAccountListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ECLUnifiedGatewayAccountListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("accountDidInitialize")) {
                        created[0] = (ECLAccountInterface) args[0];
                    }
                    return method.invoke(listener, args);
                }), ECLCommerce.commerceFactories.getDispatcher(), ECLPaymentGatewayType.UnifiedGateway);
        runUntil(100, events, () -> created[0] != null);
        // Over HTTP, the plugin list selects the UnifiedGatewayAccount class, not the host-module
        // class.
        assertTrue(created[0] instanceof UnifiedGatewayAccount);

        // the account retrieves its information once by itself; a second retrieval waits for it to end
        for (int i = 0; i < 20 && !events.contains("accountInformationRetrievalDidSucceed"); i++) {
            events.clear();
            created[0].retrieveAccountInformation(recorder(ECLAccountInformationRetrievalListener.class));
            runUntil(100, events, () -> events.stream().anyMatch(e -> e.startsWith("accountInformationRetrieval")));
        }
        // The last payload is the information from the retrieval that succeeded; the expected name
        // carries PA1, the processor account the listener answers.
        assertEquals("Stand-in Merchant PA1", ((ECLAccountInformation) payloads.get(payloads.size() - 1)).getName());

        // Cleared so the provisioning result is payloads index 0.
        payloads.clear();
        ((ECLUnifiedGatewayAccountInterface) created[0]).provisionTerminal(provisioningCodes("PROV1"),
                recorder(ECLGeneralOperationWithReturnPayloadListener.class));
        runUntil(100, events, () -> payloads.size() == 1);
        assertEquals("SA1", ((ECLTerminalProvisioningResult) payloads.get(0)).getAccounts().stream()
                .map(ECLSubAccountInfo::getId).collect(Collectors.joining(",")));
    }

    private static Map<ECLCommerceAttributeName, byte[]> provisioningCodes(String code) {
        // INT1 and PROV1 match the integrator id and provisioning code the server was built with
        // in startUnifiedGateway; another code, such as WRONG, is expected to fail.
        Map<ECLCommerceAttributeName, byte[]> codes = new EnumMap<>(ECLCommerceAttributeName.class);
        codes.put(ECLCommerceAttributeName.UG_INTEGRATOR_ID, "INT1".getBytes(StandardCharsets.UTF_8));
        codes.put(ECLCommerceAttributeName.UG_TERMINAL_PROVISIONING_CODE, code.getBytes(StandardCharsets.UTF_8));
        return codes;
    }

    /** Job: create the account through the host module, then retrieve its account information. */
    @Test
    public void createAccountAndRetrieveInformation() {
        UnifiedGatewayAccountSPP account = createAccount();
        account.retrieveAccountInformation(recorder(ECLAccountInformationRetrievalListener.class));
        runUntil(100, events, () -> events.contains("accountInformationRetrievalDidSucceed") || events.contains("accountInformationRetrievalDidFail"));

        assertTrue(events.toString(), events.contains("accountInformationRetrievalDidSucceed"));
        ECLAccountInformation information = (ECLAccountInformation) payloads.get(payloads.size() - 1);
        assertEquals("Stand-in Merchant PA1", information.getName());
    }

    /** Job: provision the terminal, retrieve the sub-accounts, update and read the auto-settlement time. */
    @Test
    @SuppressWarnings("unchecked")
    public void provisionSubAccountsAndAutoSettlementTime() {
        UnifiedGatewayAccountSPP account = createAccount();
        account.provisionTerminal(provisioningCodes("PROV1"), recorder(ECLGeneralOperationWithReturnPayloadListener.class));
        runUntil(100, events, () -> payloads.size() == 1);
        ECLTerminalProvisioningResult provisioned = (ECLTerminalProvisioningResult) payloads.get(0);
        assertEquals("SA1", provisioned.getAccounts().stream().map(ECLSubAccountInfo::getId).collect(Collectors.joining(",")));

        account.retrieveSubAccounts(recorder(ECLGeneralOperationWithReturnPayloadListener.class));
        runUntil(100, events, () -> payloads.size() == 2);
        assertEquals("Front desk", ((List<ECLSubAccountInfo>) payloads.get(1)).get(0).getName());

        // 22:15 in America/New_York; the operation is expected to hand back an equal value as its
        // payload.
        ECLTimeWithTimeZone time = new ECLTimeWithTimeZone(22, 15, ZoneId.of("America/New_York"));
        account.updateAndRetrieveAutoSettlementTime(time, recorder(ECLGeneralOperationWithReturnPayloadListener.class));
        runUntil(100, events, () -> payloads.size() == 3);
        assertEquals(time, payloads.get(2));
    }

    /** Job: a card sale on the simulated reader through the host module, a linked refund of part of it, then its void. */
    @Test
    public void cardSaleRefundAndVoid() {
        UnifiedGatewayAccountSPP account = createAccount();
        connectSimulatedReader(account);
        ECLTransactionProcessorInterface processor = account.getTransactionProcessor();
        // usd takes minor units, so 2000 is 20.00 USD. The refund links 5.00 to the sale's
        // identifier, and the void names the full 20.00 and the same identifier.
        ECLTransactionOutcome sale = (ECLTransactionOutcome) process(account, processor.createSaleTransactionWithSubtotal(usd(2000)), events);
        assertEquals(events.toString(), ECLTransactionAuthorizationResult.APPROVED, sale.getAuthorizationResult());
        assertEquals(2000, sale.getAmountAuthorized().getAmount());

        ECLTransactionOutcome refund = (ECLTransactionOutcome) process(account,
                processor.createLinkedRefundTransactionWithTotal(usd(500), sale.getIdentifier()), events);
        assertEquals(events.toString(), ECLTransactionAuthorizationResult.APPROVED, refund.getAuthorizationResult());
        ECLTransactionOutcome voided = (ECLTransactionOutcome) process(account,
                processor.createVoidTransactionWithTotal(usd(2000), sale.getIdentifier()), events);
        assertEquals(events.toString(), ECLTransactionAuthorizationResult.APPROVED, voided.getAuthorizationResult());
    }

    /** Job: the transaction search finds a card sale made through the host module; a manual settlement settles it into a batch that the batch list shows. */
    @Test
    @SuppressWarnings("unchecked")
    public void searchAndManualSettlement() throws Exception {
        UnifiedGatewayAccountSPP account = createAccount();
        connectSimulatedReader(account);
        ECLTransactionProcessorInterface processor = account.getTransactionProcessor();
        // Only the sale identifier is kept, and payloads is cleared so the search result becomes
        // index 0.
        String saleId = ((ECLTransactionOutcome) process(account, processor.createSaleTransactionWithSubtotal(usd(1234)), events)).getIdentifier();
        payloads.clear();
        ECLHistorianInterface historian = account.getHistorian();
        historian.search(historian.transactionSearchCriteria(), recorder(ECLTransactionSearchListener.class));
        runUntil(100, events, () -> payloads.size() == 1);
        List<ECLTransactionSearchResult> found = (List<ECLTransactionSearchResult>) payloads.get(0);
        // The search must find exactly the one sale of 1234 minor units made above.
        assertEquals(List.of(saleId), found.stream().map(ECLTransactionSearchResult::getIdentifier).collect(Collectors.toList()));
        assertEquals(1234, found.get(0).getAmount().getAmount());

        ECLManualSettlementTransactionInterface settlement = processor.createManualSettlementTransaction();
        // Settlement is limited to SA1, the sub-account the listener answers as selected.
        settlement.setSubAccountId("SA1");
        // process routes a manual settlement through manualSettleTransactions instead of
        // processTransaction.
        ECLTransactionOutcome settled = (ECLTransactionOutcome) process(account, settlement, events);
        ECLSearchCriteriaInterface criteria = historian.transactionSearchCriteria();
        criteria.setRequireSinglePage(true);
        // The batch list is requested as a single page; its result arrives as payloads index 1.
        historian.retrieveBatchList(criteria, recorder(ECLBatchRetrievalListener.class));
        runUntil(100, events, () -> payloads.size() == 2);
        // The first batch must be the one the settlement made, holding one credit, the sale, with
        // a net total of 1234 minor units.
        ECLBatchInformation batch = ((List<ECLBatchInformation>) payloads.get(1)).get(0);
        assertEquals(settled.getIdentifier(), batch.getIdentifier());
        assertEquals(1, batch.getCredits().getCount());
        assertEquals(1234, batch.getNet().getTotal().getAmount());
    }

    /** Job: with a 4% credit surcharge, a 25.00 card sale over HTTP offers 1.00 of surcharge, and is charged 26.00 when it is accepted and not sold when declined. */
    @Test
    public void httpCardSaleWithCreditSurcharge() {
        gateway.withCreditSurcharge(new BigDecimal("4"));
        ECLAccountInterface[] created = new ECLAccountInterface[1];
        ECLUnifiedGatewayAccountListener listener = recorder(ECLUnifiedGatewayAccountListener.class);
        // Unlike the first HTTP test, this wrapper itself answers the credentials; it keeps the
        // created account and forwards every call to the recorder.
        ECLCommerce.createAccount(unifiedGatewayListener(ECLUnifiedGatewayAccountListener.class, (proxy, method, args) -> {
            created[0] = method.getName().equals("accountDidInitialize") ? (ECLAccountInterface) args[0] : created[0];
            return method.invoke(listener, args);
        }), ECLCommerce.commerceFactories.getDispatcher(), ECLPaymentGatewayType.UnifiedGateway);
        runUntil(100, events, () -> created[0] != null);
        // a retrieval waits for the account's own one to end
        for (int i = 0; i < 20 && !events.contains("accountInformationRetrievalDidSucceed"); i++) {
            events.clear();
            created[0].retrieveAccountInformation(recorder(ECLAccountInformationRetrievalListener.class));
            runUntil(100, events, () -> events.stream().anyMatch(e -> e.startsWith("accountInformationRetrieval")));
        }
        sellWithCreditSurcharge(created[0]);
    }

    /** Job: the same through the host module. */
    @Test
    public void cardSaleWithCreditSurchargeThroughHostModule() {
        // Sets a 4% credit surcharge on the server; the sales below are 25.00 USD each.
        gateway.withCreditSurcharge(new BigDecimal("4"));
        sellWithCreditSurcharge(createAccount());
    }

    /** A 25.00 card sale whose 1.00 surcharge (total 26.00) is accepted, then one whose surcharge is declined; only the first reaches the gateway. */
    @SuppressWarnings("unchecked")
    private void sellWithCreditSurcharge(ECLAccountInterface account) {
        connectSimulatedReader(account);
        ECLTransactionProcessorInterface processor = account.getTransactionProcessor();
        // The sale object is kept so its extra charge information can be read after processing.
        ECLTransactionInterface sale = processor.createSaleTransactionWithSubtotal(usd(2500));
        ECLTransactionOutcome accepted = (ECLTransactionOutcome) process(account, sale, processor.createCardTender(), events,
                ECLExtraChargeDecision.ACCEPT, null, null);
        // 4% of 2500 minor units is 100, so the offer noted in events is 1.00, and the expected
        // total is 2500 + 100 = 2600.
        assertTrue(events.toString(), events.contains("extraCharge 100"));
        ECLExtraChargeLookupOutcome offer = sale.getExtraChargeInfo().getExtraChargeLookupOutcome();
        assertEquals(List.of(ECLExtraChargeType.CREDIT_SURCHARGE, 2600L), List.of(offer.getExtraChargeType(), offer.getTotalAmount().getAmount()));
        assertEquals(ECLTransactionAuthorizationResult.APPROVED, accepted.getAuthorizationResult());
        assertEquals(100, accepted.getSurchargeAmount().getAmount());
        assertEquals(2600, accepted.getAmountAuthorized().getAmount());

        events.clear();
        // A fresh sale is used; declining the surcharge must end with a list of errors whose first
        // code is the canceled code, not with an outcome.
        Object declined = process(account, processor.createSaleTransactionWithSubtotal(usd(2500)), processor.createCardTender(), events,
                ECLExtraChargeDecision.DECLINE, null, null);
        assertTrue(events.toString(), events.contains("extraCharge 100"));
        assertEquals(ECLCommerceError.Codes.ECLTransactionCanceled, ((ECLCommerceError) ((List<?>) declined).get(0)).getCode());
        payloads.clear();
        // payloads was cleared just before, so the search result is index 0. Only the accepted
        // sale's identifier may appear, which shows the declined sale never reached the server.
        account.getHistorian().search(account.getHistorian().transactionSearchCriteria(), recorder(ECLTransactionSearchListener.class));
        runUntil(100, events, () -> payloads.size() == 1);
        assertEquals(List.of(accepted.getIdentifier()), ((List<ECLTransactionSearchResult>) payloads.get(0)).stream()
                .map(ECLTransactionSearchResult::getIdentifier).collect(Collectors.toList()));
    }

    /**
     * The amount is in minor units, so usd(2500) is 25.00 USD.
     */
    private static ECLMoney usd(long cents) {
        return new ECLMoney(ECLCurrencyCode.USD, cents);
    }

    /** A wrong provisioning code is reported as a failed provisioning, with no payload. */
    @Test
    public void provisioningWithWrongCodeFails() {
        UnifiedGatewayAccountSPP account = createAccount();
        events.clear();

        account.provisionTerminal(provisioningCodes("WRONG"), recorder(ECLGeneralOperationWithReturnPayloadListener.class));
        // The wait matches the exact event text the recorder builds: completed, its false argument
        // and the error's code.
        runUntil(100, events, () -> events.contains("completed false ECLAccountInvalidCredentials"));
        // No payload is stored, because completed neither starts with completedWithPayload nor
        // ends in DidSucceed.
        assertEquals(0, payloads.size());
        assertNotNull(account);
    }

    /** A host module answer whose result code the SDK does not know is a parse error, not an exception. */
    @Test
    public void unknownResultCodeFromTheHostModuleIsAParseError() {
        // The deserializer is given a result code that has no matching value in the SDK, and must
        // return the parse-error code in resultCode instead of throwing.
        assertEquals(ECLCommerceError.Codes.ECLJniJsonUnableToParse,
                HostModuleResponseDeserialization.deserialize("{\"resultCode\":\"ECLNewerHostCode\",\"builtObject\":null}").resultCode);
    }
}
