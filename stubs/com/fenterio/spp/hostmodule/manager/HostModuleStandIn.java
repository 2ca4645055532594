// Stand-in for the native host module (the hostmodule-manager and Unified Gateway plugin libraries,
// which can't be had here): the stand-in library stubs/native/hostmodule_manager.c hands each of
// HostModuleManagerJNI's native methods to one of these, so the SDK's own HostModuleManager
// serializes each request as it does for the native side. The request is turned into the gateway's JSON over HTTP (to the base URL that the
// unifiedgateway.simulator.url setting names), and the reply comes back, on another thread as the
// native module does, as JSON through the SDK's HostModuleManagerJNI.ResponseCallback.
package com.fenterio.spp.hostmodule.manager;

import com.fenterio.commerce.ECCSensitiveData;
import com.fenterio.commerce.ECLAccountInformation;
import com.fenterio.commerce.ECLAccountMarketSegment;
import com.fenterio.commerce.ECLCommerceError;
import com.fenterio.commerce.ECLSubAccountInfo;
import com.fenterio.commerce.ECLTerminalConfiguration;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLTimeWithTimeZone;
import com.fenterio.spp.hostmodule.api.HostModuleResponse;
import com.fenterio.spp.hostmodule.api.JsonUtility;
import com.fenterio.spp.hostmodule.api.OperationResultHolder;
import com.fenterio.spp.hostmodule.api.ResponseAccountInformation;
import com.fenterio.spp.hostmodule.api.ResponseAutoSettlementTime;
import com.fenterio.spp.hostmodule.api.ResponseEmailReceipt;
import com.fenterio.spp.hostmodule.api.ResponseSubAccounts;
import com.fenterio.spp.hostmodule.api.ResponseTerminalProvisioning;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HostModuleStandIn {
    private static final ObjectMapper JSON = JsonUtility.getObjectMapper();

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
        call("GET", "terminals/" + credential("terminalId"), credential("userId"), credential("userPassword"), null);
        JsonNode account = call("GET", "processor-accounts/" + credential("processorAccountId"), credential("userId"),
                credential("userPassword"), null);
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
        JsonNode accounts = call("GET", "accounts?limit=100", credential("userId"), credential("userPassword"), null);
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
            account = call("GET", path, credential("userId"), credential("userPassword"), null);
        } else {
            JsonNode time = JsonUtility.getObjectToSerialize(newTime);
            ObjectNode body = JSON.createObjectNode();
            body.putObject("autoSettlementTime").put("hour", time.path("hour").asInt())
                    .put("minute", time.path("minute").asInt()).put("timeZone", time.path("timeZone").asText("UTC"));
            account = call("POST", path, credential("userId"), credential("userPassword"), body);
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
        JsonNode sent = call("POST", "transactions/" + request.path("transactionIdentifier").asText() + "/email-receipt-requests",
                credential("userId"), credential("userPassword"), body);
        complete(new ResponseEmailReceipt.Builder().setShopperEmailAddress(sent.path("shopperEmailAddress").asText())
                .setOriginalRequestId(requestId).build(), json -> callback.emailReceiptComplete(json));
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
        if (node.isObject() && node.has("hour") && node.has("minute") && node.has("timeZone")) {
            // A time with its zone goes out named, as the SDK's time deserializer tells the two time types apart.
            ObjectNode wrapped = JSON.createObjectNode();
            wrapped.put("simpleClassName", "ECLTimeWithTimeZone").set("objectToSerialize", node);
            return wrapped;
        }
        if (node.isObject()) {
            ObjectNode copy = JSON.createObjectNode();
            node.fields().forEachRemaining(field -> copy.set(field.getKey(), unwrapJavaTypes(field.getValue())));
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
