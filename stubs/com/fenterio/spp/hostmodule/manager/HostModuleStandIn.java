// Stand-in for the native host module (the hostmodule-manager and Unified Gateway plugin libraries,
// which can't be had here): the stand-in library stubs/native/hostmodule_manager.c hands each of
// HostModuleManagerJNI's native methods to one of these, so the SDK's own HostModuleManager
// serializes each request as it does for the native side. Each request is carried to the gateway
// as its JSON over HTTP (to the base URL that the unifiedgateway.simulator.url setting names), and
// the gateway's reply comes back, on another thread as the native module does, as the response
// JSON that the SDK's Response*Deserialization reads, through its HostModuleManagerJNI.ResponseCallback.
package com.fenterio.spp.hostmodule.manager;

import com.fenterio.commerce.ECCSensitiveData;
import com.fenterio.commerce.ECLAccountInformation;
import com.fenterio.commerce.ECLAccountMarketSegment;
import com.fenterio.commerce.ECLBatchInformation;
import com.fenterio.commerce.ECLBatchItem;
import com.fenterio.commerce.ECLCardEligibilityInfo;
import com.fenterio.commerce.ECLCardEntryType;
import com.fenterio.commerce.ECLCardTransactionOutcome;
import com.fenterio.commerce.ECLCardType;
import com.fenterio.commerce.ECLCommerceAttributeName;
import com.fenterio.commerce.ECLCommerceError;
import com.fenterio.commerce.ECLCommerceException;
import com.fenterio.commerce.ECLExtraChargeLookupOutcome;
import com.fenterio.commerce.ECLManualSettlementOutcome;
import com.fenterio.commerce.ECLMoneySupportingNegativeMoney;
import com.fenterio.commerce.ECLPublicKeyData;
import com.fenterio.commerce.ECLSubAccountInfo;
import com.fenterio.commerce.ECLTenderType;
import com.fenterio.commerce.ECLTerminalConfiguration;
import com.fenterio.commerce.ECLTransactionOutcome;
import com.fenterio.commerce.ECLTransactionSearchResult;
import com.fenterio.commerce.ECLTransactionState;
import com.fenterio.commerce.ECLTransactionType;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLExtraChargeType;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLPanToken;
import com.fenterio.commerce.datatype.ECLPanTokenProviderType;
import com.fenterio.commerce.datatype.ECLPanTokenType;
import com.fenterio.commerce.datatype.ECLSurchargePreference;
import com.fenterio.commerce.datatype.ECLTimeWithTimeZone;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationMode;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;
import com.fenterio.spp.hostmodule.api.HostModuleResponse;
import com.fenterio.spp.hostmodule.api.JsonUtility;
import com.fenterio.spp.hostmodule.api.OperationResultHolder;
import com.fenterio.spp.hostmodule.api.ResponseAccountInformation;
import com.fenterio.spp.hostmodule.api.ResponseAutoSettlementTime;
import com.fenterio.spp.hostmodule.api.ResponseBatchList;
import com.fenterio.spp.hostmodule.api.ResponseCardEligibilityLookup;
import com.fenterio.spp.hostmodule.api.ResponseCardVerification;
import com.fenterio.spp.hostmodule.api.ResponseEmailReceipt;
import com.fenterio.spp.hostmodule.api.ResponseEmvKeys;
import com.fenterio.spp.hostmodule.api.ResponseManualSettlement;
import com.fenterio.spp.hostmodule.api.ResponseSubAccounts;
import com.fenterio.spp.hostmodule.api.ResponseTerminalProvisioning;
import com.fenterio.spp.hostmodule.api.ResponseTransaction;
import com.fenterio.spp.hostmodule.api.ResponseTransactionSearch;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Requests are taken only after initialize has been given the Unified Gateway plugin name and
 * addCallback a callback. sendRequest then parses the wrapped JSON and queues it on one worker
 * thread, so requests are handled one at a time in the order sent. handle picks a method by the
 * request's simple class name, and each method makes one or more HTTP calls through gateway or
 * call and builds the SDK's response from the reply. All calls except provisioning sign in with
 * the user and password stored by setAuthenticationCredentials, held either as plain text or in
 * the SDK's sensitive-data cipher form. complete passes the built response to the matching
 * callback as a result code and wrapped object, with java.util wrappers removed, while a gateway
 * failure, a parse failure or an unknown request type goes to requestFailed with its error code.
 */
public class HostModuleStandIn {
    private static final ObjectMapper JSON = JsonUtility.getObjectMapper();
    /** The gateway's name of each transaction type it takes. */
    private static final Map<String, String> GATEWAY_TYPES = Map.of("SALE", "sale", "LINKED_REFUND", "refund", "VOID", "void",
            "PRE_AUTH", "preAuthorization", "PRE_AUTH_COMPLETE", "completion");
    private static final Map<String, ECLTransactionState> STATES = Map.of("authorized", ECLTransactionState.UNCOMMITTED,
            "settled", ECLTransactionState.COMMITTED, "voided", ECLTransactionState.VOID);

    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private volatile HostModuleManagerJNI.ResponseCallback callback;
    private volatile JsonNode credentials = JSON.createObjectNode();
    private boolean initialized;

    public int initialize(String primaryInitConfig, String secondaryInitConfig) {
        // The plugin name is the primary configuration; only the Unified Gateway plugin is here.
        initialized = "host_module_unifiedgateway_plugin".equals(primaryInitConfig);
        return initialized ? 0 : ECLCommerceError.Codes.ECLJniHostModuleUnknown.ordinal();
    }

    public int shutdown() {
        worker.shutdown();
        return 0;
    }

    public int addCallback(HostModuleManagerJNI.ResponseCallback responseCallback) {
        callback = responseCallback;
        return 0;
    }

    public int addLogCallback(HostModuleManagerJNI.LogCallback responseCallback) {
        return 0;
    }

    public int setLogLevel(int cppOrdinalValue) {
        return 0;
    }

    public int setAuthenticationCredentials(String jsonCredentials) {
        try {
            credentials = JSON.readTree(jsonCredentials);
            return 0;
        } catch (IOException e) {
            return ECLCommerceError.Codes.ECLJniJsonUnableToParse.ordinal();
        }
    }

    public int sendRequest(String jsonRequest) {
        if (!initialized || callback == null) {
            return ECLCommerceError.Codes.ECLJniHostModuleManagerUninitialized.ordinal();
        }
        final JsonNode wrapped;
        try {
            wrapped = JSON.readTree(jsonRequest);
        } catch (IOException e) {
            return ECLCommerceError.Codes.ECLJniJsonUnableToParse.ordinal();
        }
        worker.execute(() -> handle(JsonUtility.getSimpleClassName(wrapped, ""), JsonUtility.getObjectToSerialize(wrapped)));
        return 0;
    }

    private void handle(String type, JsonNode request) {
        String requestId = request.path("requestId").asText();
        try {
            switch (type) {
                case "RequestAccountInformation":
                    accountInformation(requestId);
                    break;
                case "RequestTerminalProvisioning":
                    provision(requestId, request);
                    break;
                case "RequestSubAccounts":
                    subAccounts(requestId, request);
                    break;
                case "RequestAutoSettlementTime":
                    autoSettlementTime(requestId, request);
                    break;
                case "RequestEmailReceipt":
                    emailReceipt(requestId, request);
                    break;
                case "RequestTransaction":
                    transaction(requestId, request.path("transaction"), request.path("tender"));
                    break;
                case "RequestEmvReversal":
                    transaction(requestId, request.path("voidTransaction"), request.path("tender"));
                    break;
                case "RequestEmvUpdateTransaction":
                    ObjectNode signature = JSON.createObjectNode();
                    signature.set("signature", request.path("signatureData"));
                    completeTransaction(requestId, gateway("POST", "transactions/" + request.path("transactionIdentifier").asText()
                            + "/signature", signature), false);
                    break;
                case "RequestTransactionSearch":
                    search(requestId, request.path("searchCriteria"));
                    break;
                case "RequestManualSettlement":
                    settle(requestId, request.path("manualSettlementRequest"));
                    break;
                case "RequestBatchList":
                    batches(requestId, request.path("searchCriteria"));
                    break;
                case "RequestEmvKeys":
                    List<ECLPublicKeyData> keys = new ArrayList<>();
                    for (JsonNode key : gateway("GET", "terminals/" + credential("terminalId") + "/emv-keys?limit=100", null).path("items")) {
                        keys.add(new ECLPublicKeyData(key.path("rid").asText(), null, key.path("index").asText(), null,
                                key.path("modulus").asText(), null, key.path("exponent").asText(), key.path("checksum").asText()));
                    }
                    complete(new ResponseEmvKeys.Builder().setEclPublicKeyDataList(keys).setOriginalRequestId(requestId).build(),
                            response -> callback.emvKeysComplete(response));
                    break;
                case "RequestCardEligibilityLookup":
                    eligibility(requestId, JsonUtility.getObjectToSerialize(request.path("transaction")));
                    break;
                case "RequestCardVerification":
                    ObjectNode card = card(request.path("cardTender"));
                    JsonNode verified = gateway("POST", "card-verifications", card);
                    complete(new ResponseCardVerification.Builder().setOutcome(outcome(verified, card.has("card")))
                                    .setIsVerified(verified.path("isVerified").asBoolean()).setOriginalRequestId(requestId).build(),
                            response -> callback.cardVerificationComplete(response));
                    break;
                default:
                    failed(requestId, ECLCommerceError.Codes.ECLOperationNotSupported);
                    break;
            }
        } catch (GatewayException e) {
            failed(requestId, e.code);
        } catch (IOException e) {
            failed(requestId, ECLCommerceError.Codes.ECLTransactionResponseBad);
        } catch (RuntimeException | Error e) {
            // What the SDK's callbacks throw on this thread would otherwise go unseen.
            e.printStackTrace();
            throw e;
        }
    }

    /** The terminal and its processor account, as the account and terminal configuration the SDK keeps. */
    private void accountInformation(String requestId) throws IOException {
        gateway("GET", "terminals/" + credential("terminalId"), null);
        JsonNode account = gateway("GET", "processor-accounts/" + credential("processorAccountId"), null);
        ECLCurrencyCode currency = ECLCurrencyCode.valueOf(account.path("settlementCurrencyCode").asText("USD"));
        ECLAccountInformation information = new ECLAccountInformation();
        information.setName(account.path("tradeName").asText());
        information.setCurrencyCode(currency);
        information.setCity(account.path("businessAddress").path("city").asText(null));
        information.setPostalCode(account.path("businessAddress").path("postalCode").asText(null));
        information.setMarketSegment("service".equals(account.path("marketSegment").asText())
                ? ECLAccountMarketSegment.SERVICE : ECLAccountMarketSegment.RETAIL);
        ECLTerminalConfiguration terminal = new ECLTerminalConfiguration();
        terminal.setCurrencyCode(currency);
        // The processor account's surcharging (a rate as a fraction), as the account's and the terminal's surcharge preference.
        JsonNode surcharging = account.path("surcharging");
        if (surcharging.isObject()) {
            ECLSurchargePreference surcharge = new ECLSurchargePreference.Builder().allowCreditSurcharge(surcharging.path("isEnabled").asBoolean())
                    .creditSurchargePercent(new BigDecimal(surcharging.path("rate").asText("0")).movePointRight(2)).build();
            information.setSurchargePreference(surcharge);
            terminal.setSurchargePreference(surcharge);
        }
        complete(new ResponseAccountInformation.Builder().setEclAccountInformation(information)
                .setEclTerminalConfiguration(terminal).setOriginalRequestId(requestId).build(),
                json -> callback.accountInformationComplete(json));
    }

    private void provision(String requestId, JsonNode request) throws IOException {
        JsonNode set = call("POST", "device-credential-sets", request.path("integratorId").asText(),
                request.path("provisioningCode").asText(), JSON.createObjectNode());
        String processorAccountId = set.path("processorAccountId").asText();
        JsonNode accounts = call("GET", "accounts?limit=100", set.path("merchantAlias").asText(),
                set.path("secretKey").asText(), null);
        OperationResultHolder<ResponseTerminalProvisioning> response = new ResponseTerminalProvisioning.Builder()
                .setMerchantAlias(set.path("merchantAlias").asText())
                .setSecretKey(set.path("secretKey").asText())
                .setProcessorAccountId(processorAccountId)
                .setTerminalId(set.path("terminalId").asText())
                .setEclSubAccountInfoList(subAccountList(accounts, processorAccountId))
                .setOriginalRequestId(requestId)
                .build();
        complete(response, json -> callback.terminalProvisioningComplete(json));
    }

    private void subAccounts(String requestId, JsonNode request) throws IOException {
        String processorAccountId = request.has("processorAccountId") ? request.path("processorAccountId").asText()
                : credential("processorAccountId");
        JsonNode accounts = gateway("GET", "accounts?limit=100", null);
        OperationResultHolder<ResponseSubAccounts> response = new ResponseSubAccounts.Builder()
                .setEclSubAccountInfoList(subAccountList(accounts, processorAccountId))
                .setOriginalRequestId(requestId)
                .build();
        complete(response, json -> callback.subAccountsComplete(json));
    }

    /** The accounts linked to the processor account, as the SDK lists them. */
    private static List<ECLSubAccountInfo> subAccountList(JsonNode accounts, String processorAccountId) {
        List<ECLSubAccountInfo> list = new ArrayList<>();
        for (JsonNode item : accounts.path("items")) {
            boolean linked = false;
            for (JsonNode linkedAccount : item.path("processorAccounts")) {
                linked |= linkedAccount.asText().endsWith("processor-accounts/" + processorAccountId);
            }
            if (linked) {
                list.add(new ECLSubAccountInfo.Builder().id(item.path("id").asText()).name(item.path("name").asText())
                        .tradeName(item.path("tradeName").asText(null)).build());
            }
        }
        return list;
    }

    /** Sets the processor account's settlement time when one is given, and answers with the one it keeps. */
    private void autoSettlementTime(String requestId, JsonNode request) throws IOException {
        String path = "processor-accounts/" + credential("processorAccountId");
        JsonNode newTime = request.path("newTime");
        JsonNode account;
        if (newTime.isMissingNode() || newTime.isNull()) {
            account = gateway("GET", path, null);
        } else {
            JsonNode time = JsonUtility.getObjectToSerialize(newTime);
            ObjectNode body = JSON.createObjectNode();
            body.putObject("autoSettlementTime").put("hour", time.path("hour").asInt())
                    .put("minute", time.path("minute").asInt()).put("timeZone", time.path("timeZone").asText("UTC"));
            account = gateway("POST", path, body);
        }
        JsonNode kept = account.path("autoSettlementTime");
        ECLTimeWithTimeZone time = kept.isMissingNode() ? null : new ECLTimeWithTimeZone(kept.path("hour").asInt(),
                kept.path("minute").asInt(), ZoneId.of(kept.path("timeZone").asText("UTC")));
        complete(new ResponseAutoSettlementTime.Builder().setTime(time).setOriginalRequestId(requestId).build(),
                json -> callback.autoSettlementTimeComplete(json));
    }

    private void emailReceipt(String requestId, JsonNode request) throws IOException {
        ObjectNode body = JSON.createObjectNode();
        body.put("shopperEmailAddress", request.path("shopperEmailAddress").asText());
        JsonNode sent = gateway("POST", "transactions/" + request.path("transactionIdentifier").asText() + "/email-receipt-requests", body);
        complete(new ResponseEmailReceipt.Builder().setShopperEmailAddress(sent.path("shopperEmailAddress").asText())
                .setOriginalRequestId(requestId).build(), json -> callback.emailReceiptComplete(json));
    }

    /** A card transaction (a refund, void or reversal of its original one), sent to the gateway as its type, answered with its outcome. */
    private void transaction(String requestId, JsonNode wrapped, JsonNode tender) throws IOException {
        JsonNode transaction = JsonUtility.getObjectToSerialize(wrapped);
        ObjectNode body = card(JsonUtility.getObjectToSerialize(tender));
        String type = transaction.path("type").asText();
        body.put("type", GATEWAY_TYPES.getOrDefault(type, type)).set("total", total(transaction));
        if (transaction.hasNonNull("originalTransactionIdentifier")) {
            body.put("parentTransaction", transaction.path("originalTransactionIdentifier").asText());
        }
        // A surcharge offered: the sale names its surcharge advice, whose adjusted total the gateway takes.
        JsonNode advice = transaction.path("extraChargeInfo").path("extraChargeLookupOutcome").path("customAttributes")
                .path(ECLCommerceAttributeName.UG_SURCHARGE_ADVICE_ID.name());
        if (advice.isTextual()) {
            body.put("surchargeAdvice", advice.asText());
        }
        completeTransaction(requestId, gateway("POST", "transactions", body), body.has("card"));
    }

    /** The card of a tender as the gateway takes it: its encrypted track data, when it was swiped. */
    private static ObjectNode card(JsonNode tender) {
        ObjectNode body = JSON.createObjectNode();
        JsonNode tracks = tender.path("magStripeCardData").path("encryptedCombineTrackData");
        if (tracks.isTextual()) {
            body.putObject("card").putObject("encryptedCard").put("encryptedData", tracks.asText());
        }
        return body;
    }

    /** A surcharge advice for the transaction's total, as its credit surcharge. */
    private void eligibility(String requestId, JsonNode transaction) throws IOException {
        ObjectNode body = JSON.createObjectNode();
        JsonNode advice = gateway("POST", "surcharge-advices", body.set("total", total(transaction)));
        ECLExtraChargeLookupOutcome surcharge = new ECLExtraChargeLookupOutcome.Builder().allowExtraCharge(true)
                .extraChargeType(ECLExtraChargeType.CREDIT_SURCHARGE).extraChargeAmountRequired(true)
                .extraChargePercent(100.0 * advice.path("surchargeRate").asDouble()).baseAmount(money(advice.path("total")))
                .extraChargeAmount(money(advice.path("surchargeTotal"))).totalAmount(money(advice.path("adjustedTotal")))
                .customAttributes(Map.of(ECLCommerceAttributeName.UG_SURCHARGE_ADVICE_ID, advice.path("id").asText())).build();
        complete(new ResponseCardEligibilityLookup.Builder().setEclCardEligibilityInfo(new ECLCardEligibilityInfo(surcharge, null))
                .setOriginalRequestId(requestId).build(), response -> callback.cardEligibilityLookupComplete(response));
    }

    private void completeTransaction(String requestId, JsonNode reply, boolean swiped) {
        complete(new ResponseTransaction.Builder().setEclTransactionOutcome(outcome(reply, swiped)).setOriginalRequestId(requestId).build(),
                response -> callback.transactionComplete(response));
    }

    /**
     * A transaction's total as the gateway takes it (a decimal amount and its currency), counted as the SDK counts it: the
     * subtotal less its discount, with taxes not included and gratuities; else its amount.
     */
    private static ObjectNode total(JsonNode transaction) {
        long total = transaction.path("amount").path("amount").asLong();
        if (transaction.has("subtotal")) {
            total = transaction.path("subtotal").path("amount").asLong() - transaction.path("discount").path("amount").asLong()
                    + transaction.path("appGratuity").path("amount").asLong() + transaction.path("cardReaderGratuity").path("amount").asLong();
            for (JsonNode tax : transaction.path("isTaxInclusive").asBoolean() ? JSON.createArrayNode() : transaction.path("taxes")) {
                total += tax.path("money").path("amount").asLong();
            }
        }
        ECLCurrencyCode currency = ECLCurrencyCode.valueOf(transaction.path("currencyCode").asText("USD"));
        ObjectNode money = JSON.createObjectNode();
        return money.put("amount", BigDecimal.valueOf(total, currency.getFractionDigits()).toPlainString()).put("currencyCode", currency.name());
    }

    /** The outcome of a transaction as the gateway answered it (swiped: its card was read from the tender's tracks). */
    private static ECLCardTransactionOutcome outcome(JsonNode reply, boolean swiped) {
        ECLMoney total = reply.has("total") ? money(reply.path("total")) : null;
        ECLTransactionOutcome.Builder builder = new ECLTransactionOutcome.Builder().transactionType(type(reply)).identifier(reply.path("id").asText())
                .authorizationResult(reply.path("isAuthorized").asBoolean() ? ECLTransactionAuthorizationResult.APPROVED
                        : ECLTransactionAuthorizationResult.DECLINED)
                .authorizationMode(ECLTransactionAuthorizationMode.ISSUER).tenderType(ECLTenderType.CARD).amountAuthorized(total)
                .date(date(reply.path("createdAt")));
        if (reply.has("surcharge")) {
            builder.surchargeAmount(null, money(reply.path("surcharge").path("surchargeTotal")));
        }
        ECLTransactionOutcome general = builder.build();
        ECLPanToken token = null;
        try {
            if (reply.path("card").path("panToken").has("token")) {
                token = new ECLPanToken.Builder().token(reply.path("card").path("panToken").path("token").asText())
                        .provider(ECLPanTokenProviderType.FENTERIO_C2_V1).type(ECLPanTokenType.PAN).build();
            }
        } catch (ECLCommerceException e) {
            // Only an expiration date is checked, and none is given.
        }
        return new ECLCardTransactionOutcome.Builder().panToken(token).authCode(reply.path("authorizationCode").asText(null))
                .issuerResponse(reply.path("issuerResponseCode").asText(null)).maskPan(reply.path("card").path("maskedNumber").asText(null))
                .cardEntryType(swiped ? ECLCardEntryType.SWIPE : ECLCardEntryType.UNSET)
                .cardType(ECLCardType.CREDIT).amountRequested(total).buildBasedOn(general);
    }

    /** A page of the transactions the criteria name (one by its identifier, else by dates, types, card and reference). */
    private void search(String requestId, JsonNode criteria) throws IOException {
        List<ECLTransactionSearchResult> results = new ArrayList<>();
        JsonNode page;
        if (criteria.hasNonNull("transactionIdentifier")) {
            page = JSON.createObjectNode().set("items", JSON.createArrayNode().add(
                    gateway("GET", "transactions/" + criteria.path("transactionIdentifier").asText(), null)));
        } else {
            List<String> types = new ArrayList<>();
            criteria.path("transactionTypes").forEach(type -> types.add(GATEWAY_TYPES.get(type.asText())));
            types.remove(null);
            page = gateway("GET", "transactions?" + query(criteria)
                    + filter("type_in_", types.isEmpty() ? null : String.join(",", types))
                    + filter("card.last4_eq_", criteria.path("lastFourDigitsOfCardNumber").asText(null))
                    + filter("customReference_eq_", criteria.path("merchantTransactionReference").asText(null)), null);
        }
        for (JsonNode txn : page.path("items")) {
            ECLMoney amount = money(txn.path("total"));
            boolean approved = txn.path("isAuthorized").asBoolean();
            String state = txn.path("state").asText();
            results.add(new ECLTransactionSearchResult.Builder().identifier(txn.path("id").asText()).type(type(txn))
                    .utcDateTime(date(txn.path("createdAt"))).amount(amount).amountAuthorized(amount).amountRequested(amount)
                    .amountRefunded(txn.has("totalRefunded") ? money(txn.path("totalRefunded")) : null)
                    .authorizationResult(approved ? ECLTransactionAuthorizationResult.APPROVED : ECLTransactionAuthorizationResult.DECLINED)
                    .state(STATES.getOrDefault(state, ECLTransactionState.UNKNOWN)).settled("settled".equals(state))
                    .batchId(txn.path("batch").asText(null)).tenderType(ECLTenderType.CARD).cardType(ECLCardType.CREDIT)
                    .voidable(approved && "authorized".equals(state)).refundable(approved && type(txn) == ECLTransactionType.SALE)
                    .cardLastFour(txn.path("card").path("last4").asText(null))
                    .maskedCardNumber(txn.path("card").path("maskedNumber").asText(null))
                    .authCode(txn.path("authorizationCode").asText(null)).build());
        }
        complete(new ResponseTransactionSearch.Builder().setTransactions(results).setNextPageToken(page.path("nextPageToken").asText(null))
                .setOriginalRequestId(requestId).build(), response -> callback.transactionSearchComplete(response));
    }

    /** Settles the sub-account's approved transactions (those named, if any) into a batch. */
    private void settle(String requestId, JsonNode settlement) throws IOException {
        ObjectNode body = JSON.createObjectNode();
        body.put("account", settlement.path("subAccountId").asText())
                .put("customReference", settlement.path("merchantTransactionReference").asText(null));
        if (settlement.path("transactions").isArray()) {
            body.set("transactions", settlement.path("transactions"));
        }
        JsonNode batch = gateway("POST", "batches", body);
        ECLTransactionOutcome general = new ECLTransactionOutcome.Builder().transactionType(ECLTransactionType.MANUAL_SETTLEMENT)
                .identifier(batch.path("id").asText()).authorizationResult(ECLTransactionAuthorizationResult.APPROVED)
                .merchantTransactionReference(batch.path("customReference").asText(null)).date(date(batch.path("createdAt"))).build();
        complete(new ResponseManualSettlement.Builder().setManualSettlementOutcome(new ECLManualSettlementOutcome.Builder()
                        .creationDate(batch.path("createdAt").asText()).merchant(batch.path("merchant").asText())
                        .account(batch.path("account").asText()).buildBasedOn(general)).setOriginalRequestId(requestId).build(),
                response -> callback.manualSettlementComplete(response));
    }

    /** A page of the batches the criteria's dates take in. */
    private void batches(String requestId, JsonNode criteria) throws IOException {
        JsonNode page = gateway("GET", "batches?" + query(criteria), null);
        List<ECLBatchInformation> batches = new ArrayList<>();
        for (JsonNode batch : page.path("items")) {
            batches.add(new ECLBatchInformation.Builder().identifier(batch.path("id").asText()).creationDate(batch.path("createdAt").asText())
                    .merchant(batch.path("merchant").asText()).account(batch.path("account").asText())
                    .processorAccount(batch.path("processorAccount").asText()).terminal(batch.path("terminal").asText())
                    .credits(batchItem(batch.path("credits"))).debits(batchItem(batch.path("debits")))
                    .net(batchItem(batch.path("net"))).build());
        }
        complete(new ResponseBatchList.Builder().setBatchInfos(batches).setNextPageToken(page.path("nextPageToken").asText(null))
                .setOriginalRequestId(requestId).build(), response -> callback.batchListComplete(response));
    }

    private static ECLBatchItem batchItem(JsonNode item) {
        long total = minorUnits(item.path("total"));
        return new ECLBatchItem(item.path("count").asInt(),
                new ECLMoneySupportingNegativeMoney(currency(item.path("total")), Math.abs(total), total < 0));
    }

    /** The page size and date range of search criteria, as the gateway's query ("from" and "to" are UTC, as the SDK writes dates). */
    private static String query(JsonNode criteria) {
        return "limit=" + criteria.path("pageSize").asInt(20)
                + filter("createdAt_ge_", criteria.hasNonNull("from") ? criteria.path("from").asText().replace(' ', 'T') + ".000Z" : null)
                + filter("createdAt_le_", criteria.hasNonNull("to") ? criteria.path("to").asText().replace(' ', 'T') + ".999Z" : null);
    }

    private static String filter(String condition, String value) {
        return value == null ? "" : "&filter=" + URLEncoder.encode(condition + value, StandardCharsets.UTF_8);
    }

    /** Money as the gateway writes it: a decimal amount and a currency code. */
    private static ECLMoney money(JsonNode amount) {
        return new ECLMoney(currency(amount), minorUnits(amount));
    }

    private static long minorUnits(JsonNode amount) {
        return new BigDecimal(amount.path("amount").asText("0")).movePointRight(currency(amount).getFractionDigits()).longValueExact();
    }

    private static ECLCurrencyCode currency(JsonNode amount) {
        return ECLCurrencyCode.valueOf(amount.path("currencyCode").asText("USD"));
    }

    private static ECLTransactionType type(JsonNode transaction) {
        return GATEWAY_TYPES.entrySet().stream().filter(e -> e.getValue().equals(transaction.path("type").asText()))
                .map(e -> ECLTransactionType.valueOf(e.getKey())).findFirst().orElse(ECLTransactionType.UNKNOWN);
    }

    private static Date date(JsonNode iso) {
        try {
            return iso.isTextual() ? Date.from(Instant.parse(iso.asText())) : new Date();
        } catch (DateTimeParseException e) {
            return new Date();
        }
    }

    /** One call to the gateway with the account's credentials. */
    private JsonNode gateway(String method, String path, JsonNode body) throws IOException {
        return call(method, path, credential("userId"), credential("userPassword"), body);
    }

    /** A credential as the SDK sends it: sensitive data, read back from its cipher text and key data. */
    private String credential(String name) {
        JsonNode value = credentials.path(name);
        if (value.isTextual()) {
            return value.asText();
        }
        try {
            return new ECCSensitiveData(value.path("cipherText").binaryValue(), value.path("keyRandomData").binaryValue()).getData();
        } catch (IOException e) {
            return null;
        }
    }

    static final class GatewayException extends IOException {
        final ECLCommerceError.Codes code;

        GatewayException(ECLCommerceError.Codes code) {
            super(code.name());
            this.code = code;
        }
    }

    /** One call to the gateway; a reply other than 2xx throws with the code that fits its status. */
    private static JsonNode call(String method, String path, String user, String password, JsonNode body) throws IOException {
        String base = System.getProperty("unifiedgateway.simulator.url");
        if (base == null) {
            throw new GatewayException(ECLCommerceError.Codes.ECLAccountRetrievalFailToSendRequest);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder()
                .encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8)));
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(JSON.writeValueAsBytes(body));
            }
        }
        int status = connection.getResponseCode();
        if (status / 100 != 2) {
            throw new GatewayException(status == 401 ? ECLCommerceError.Codes.ECLAccountInvalidCredentials
                    : ECLCommerceError.Codes.ECLTransactionResponseBad);
        }
        try (InputStream in = connection.getInputStream()) {
            return JSON.readTree(in);
        }
    }

    interface JsonCallback {
        void call(String json);
    }

    /** Hands a built response on as the native side does: {"resultCode": ..., "builtObject": wrapped}. */
    private <T extends HostModuleResponse> void complete(OperationResultHolder<T> response, JsonCallback target) {
        if (response.builtObject == null) {
            failed(null, response.resultCode);
            return;
        }
        ObjectNode holder = JSON.createObjectNode();
        holder.put("resultCode", response.resultCode.name());
        try {
            holder.set("builtObject", unwrapJavaTypes(JSON.readTree(JsonUtility.toJsonWrapped(response.builtObject))));
        } catch (IOException e) {
            failed(null, ECLCommerceError.Codes.ECLJniJsonUnableToSerialize);
            return;
        }
        target.call(holder.toString());
    }

    /** Lists and maps of java.util go out plain, as the SDK's deserializers read them; the SDK's own types stay wrapped. */
    private static JsonNode unwrapJavaTypes(JsonNode node) {
        if (node.isObject() && node.path("fullyQualifiedClassName").asText().startsWith("java.") && node.has("objectToSerialize")) {
            return unwrapJavaTypes(node.get("objectToSerialize"));
        }
        // A time with its zone and money that may be negative go out named, as the SDK's time and money
        // deserializers tell them from the plain types by name.
        String named = node.has("hour") && node.has("minute") && node.has("timeZone") ? "ECLTimeWithTimeZone"
                : node.has("isNegative") ? "ECLMoneySupportingNegativeMoney" : null;
        if (node.isObject() && named != null) {
            ObjectNode wrapped = JSON.createObjectNode();
            wrapped.put("simpleClassName", named).set("objectToSerialize", node);
            return wrapped;
        }
        if (node.isObject()) {
            ObjectNode copy = JSON.createObjectNode();
            node.fields().forEachRemaining(field -> copy.set(field.getKey(), unwrapJavaTypes(field.getValue())));
            if (copy.path("taxes").isArray()) {
                // A search result's taxes are read as a map by tax type.
                ObjectNode taxes = JSON.createObjectNode();
                copy.get("taxes").forEach(tax -> taxes.set(tax.path("type").asText(), tax));
                copy.set("taxes", taxes);
            }
            return copy;
        }
        if (node.isArray()) {
            com.fasterxml.jackson.databind.node.ArrayNode copy = JSON.createArrayNode();
            node.forEach(item -> copy.add(unwrapJavaTypes(item)));
            return copy;
        }
        return node;
    }

    private void failed(String requestId, ECLCommerceError.Codes code) {
        ObjectNode holder = JSON.createObjectNode();
        holder.put("resultCode", code.name());
        holder.put("requestId", requestId);
        holder.set("resultError", JSON.valueToTree(new ECLCommerceError(code)));
        callback.requestFailed(holder.toString());
    }
}
