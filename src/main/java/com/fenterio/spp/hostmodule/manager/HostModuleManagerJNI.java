/*
 * Binds Java to the native host module: the native methods take plain strings and ints, and two
 * adapter classes receive the callbacks. ResponseCallback gets each response as a JSON holder
 * string and deserializes it with the matching ...Deserialization class. It passes a typed
 * OperationResultHolder to the client's IResponseCallback, or calls requestFailed with the parse
 * code and a requestId recovered from the raw text when no object can be built. LogCallback turns
 * native log arguments into a LogMessageDetails. The long field holds per-instance state that only
 * native code reads or writes.
 */
package com.fenterio.spp.hostmodule.manager;

import com.fenterio.commerce.ECCError;
import com.fenterio.commerce.ECLCommerceError;
import com.fenterio.spp.hostmodule.api.JsonUtility;
import com.fenterio.spp.hostmodule.api.OperationResultHolder;
import com.fenterio.spp.hostmodule.api.ResponseAccountInformation;
import com.fenterio.spp.hostmodule.api.ResponseAccountInformationDeserialization;
import com.fenterio.spp.hostmodule.api.ResponseAutoSettlementTime;
import com.fenterio.spp.hostmodule.api.ResponseAutoSettlementTimeDeserialization;
import com.fenterio.spp.hostmodule.api.ResponseBatchList;
import com.fenterio.spp.hostmodule.api.ResponseBatchListDeserialization;
import com.fenterio.spp.hostmodule.api.ResponseCardEligibilityLookup;
import com.fenterio.spp.hostmodule.api.ResponseCardEligibilityLookupDeserialization;
import com.fenterio.spp.hostmodule.api.ResponseCardVerification;
import com.fenterio.spp.hostmodule.api.ResponseCardVerificationDeserialization;
import com.fenterio.spp.hostmodule.api.ResponseEmailReceipt;
import com.fenterio.spp.hostmodule.api.ResponseEmailReceiptDeserialization;
import com.fenterio.spp.hostmodule.api.ResponseEmvKeys;
import com.fenterio.spp.hostmodule.api.ResponseEmvKeysDeserialization;
import com.fenterio.spp.hostmodule.api.ResponseExtraChargeLookup;
import com.fenterio.spp.hostmodule.api.ResponseExtraChargeLookupDeserialization;
import com.fenterio.spp.hostmodule.api.ResponseManualSettlement;
import com.fenterio.spp.hostmodule.api.ResponseManualSettlementDeserialization;
import com.fenterio.spp.hostmodule.api.ResponseSubAccounts;
import com.fenterio.spp.hostmodule.api.ResponseSubAccountsDeserialization;
import com.fenterio.spp.hostmodule.api.ResponseTerminalProvisioning;
import com.fenterio.spp.hostmodule.api.ResponseTerminalProvisioningDeserialization;
import com.fenterio.spp.hostmodule.api.ResponseTransaction;
import com.fenterio.spp.hostmodule.api.ResponseTransactionDeserialization;
import com.fenterio.spp.hostmodule.api.ResponseTransactionSearch;
import com.fenterio.spp.hostmodule.api.ResponseTransactionSearchDeserialization;
import com.fenterio.spp.hostmodule.api.ResponseTransactionSignature;
import com.fenterio.spp.hostmodule.api.ResponseTransactionSignatureDeserialization;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JNI Interface for the native host module methods and their callbacks
 **/
public class HostModuleManagerJNI {

    /**
     * Shared by all adapters; logs the raw JSON of responses that cannot be parsed and, at debug
     * level, every card verification response.
     */
    private static final Logger logger = LoggerFactory.getLogger(HostModuleManagerJNI.class);

    //Pointer to native state; only accessed from native code.
    private long nativePointerToHostModuleAsyncHolder;

    // Native methods initialize/shutdown.
    public native int initialize(final String primary_init_config, final String secondary_init_config);

    // Native shutdown method.
    public native int shutdown();

    // Native methods to connect callbacks
    public native int addCallback(ResponseCallback responseCallback);

    // Native methods to connect callbacks
    public native int addLogCallback(LogCallback responseCallback);

    // Native Method for SetLogLevel
    public native int setLogLevel(int cppOrdinalValue);

    // Native Method for Authentication Credentials
    public native int setAuthenticationCredentials(String jsonCredentials);

    // Native Method for SendRequest
    public native int sendRequest(String jsonRequest);

    //API Response Callbacks
    public static class ResponseCallback {
        /**
         * Each adapter method ends in exactly one call on this client callback, either the
         * matching ...Complete or requestFailed.
         */
        private HostModuleManager.IResponseCallback callback;

        public ResponseCallback(HostModuleManager.IResponseCallback callback) {
            this.callback = callback;
        }

        //Host Module Manager Callbacks
        public void requestFailed(String jsonResponseHolder) {
            ObjectMapper objectMapper = JsonUtility.getObjectMapper();
            ECCError eccError;
            ECLCommerceError.Codes resultCode;
            // Starts empty so that a failure before requestId is read still passes "" to the
            // client.
            String requestId = "";

            try {
                JsonNode rootNode = objectMapper.readTree(jsonResponseHolder);
                // A missing resultCode reads as an empty string, and valueOf then throws
                // IllegalArgumentException, as it does for an unknown name; both land in the catch
                // below.
                resultCode = ECLCommerceError.Codes.valueOf(rootNode.path("resultCode").asText());
                requestId = rootNode.path("requestId").asText();
                // If resultError fails to convert, the requestId already read is kept while
                // resultCode becomes ECLJniJsonUnableToParse.
                eccError = objectMapper.treeToValue(rootNode.path("resultError"), ECCError.class);
            } catch (IOException | IllegalArgumentException e) {
                resultCode = ECLCommerceError.Codes.ECLJniJsonUnableToParse;
                eccError = null;
            }

            // Reached on both paths; eccError is null after any parse failure.
            this.callback.requestFailed(requestId, resultCode, eccError);
        }


        public void accountInformationComplete(String jsonResponseHolder) {
            OperationResultHolder<ResponseAccountInformation> operationResultHolder = ResponseAccountInformationDeserialization.deserialize(jsonResponseHolder);
            // A null object means deserialize could not build one, as after a parse failure where
            // the code is ECLJniJsonUnableToParse. A parsed object goes to the complete callback
            // even when its resultCode is not ECLNone.
            if(operationResultHolder.builtObject == null) {
                unableToParseResponseRequestFailed(operationResultHolder.resultCode, jsonResponseHolder);
                return;
            }

            // Only reached with a non-null builtObject, so client complete handlers can use the
            // object without a null check.
            this.callback.accountInformationComplete(operationResultHolder);
        }

        public void autoSettlementTimeComplete(String jsonResponseHolder) {
            OperationResultHolder<ResponseAutoSettlementTime> operationResultHolder = ResponseAutoSettlementTimeDeserialization.deserialize(jsonResponseHolder);
            if(operationResultHolder.builtObject == null) {
                unableToParseResponseRequestFailed(operationResultHolder.resultCode, jsonResponseHolder);
                return;
            }

            this.callback.autoSettlementTimeComplete(operationResultHolder);
        }

        public void cardEligibilityLookupComplete(String jsonResponseHolder) {
            OperationResultHolder<ResponseCardEligibilityLookup> operationResultHolder = ResponseCardEligibilityLookupDeserialization.deserialize(jsonResponseHolder);
            if(operationResultHolder.builtObject == null) {
                unableToParseResponseRequestFailed(operationResultHolder.resultCode, jsonResponseHolder);
                return;
            }

            this.callback.cardEligibilityLookupComplete(operationResultHolder);
        }

        public void batchListComplete(String jsonResponseHolder) {
            // Same pattern as every handler here: deserialize, divert a null object to
            // requestFailed, otherwise forward the holder unchanged.
            OperationResultHolder<ResponseBatchList> operationResultHolder = ResponseBatchListDeserialization.deserialize(jsonResponseHolder);
            if(operationResultHolder.builtObject == null) {
                unableToParseResponseRequestFailed(operationResultHolder.resultCode, jsonResponseHolder);
                return;
            }

            this.callback.batchListComplete(operationResultHolder);
        }

        public void emailReceiptComplete(String jsonResponseHolder) {
            OperationResultHolder<ResponseEmailReceipt> operationResultHolder = ResponseEmailReceiptDeserialization.deserialize(jsonResponseHolder);
            if(operationResultHolder.builtObject == null) {
                unableToParseResponseRequestFailed(operationResultHolder.resultCode, jsonResponseHolder);
                return;
            }

            this.callback.emailReceiptComplete(operationResultHolder);
        }

        public void emvKeysComplete(String jsonResponseHolder) {
            OperationResultHolder<ResponseEmvKeys> operationResultHolder = ResponseEmvKeysDeserialization.deserialize(jsonResponseHolder);
            if(operationResultHolder.builtObject == null) {
                unableToParseResponseRequestFailed(operationResultHolder.resultCode, jsonResponseHolder);
                return;
            }

            this.callback.emvKeysComplete(operationResultHolder);
        }

        public void extraChargeLookupComplete(String jsonResponseHolder) {
            OperationResultHolder<ResponseExtraChargeLookup> operationResultHolder = ResponseExtraChargeLookupDeserialization.deserialize(jsonResponseHolder);
            if(operationResultHolder.builtObject == null) {
                unableToParseResponseRequestFailed(operationResultHolder.resultCode, jsonResponseHolder);
                return;
            }

            this.callback.extraChargeLookupComplete(operationResultHolder);
        }

        public void manualSettlementComplete(String jsonResponseHolder) {
            OperationResultHolder<ResponseManualSettlement> operationResultHolder = ResponseManualSettlementDeserialization.deserialize(jsonResponseHolder);
            if(operationResultHolder.builtObject == null) {
                unableToParseResponseRequestFailed(operationResultHolder.resultCode, jsonResponseHolder);
                return;
            }

            this.callback.manualSettlementComplete(operationResultHolder);
        }

        public void subAccountsComplete(String jsonResponseHolder) {
            OperationResultHolder<ResponseSubAccounts> operationResultHolder = ResponseSubAccountsDeserialization.deserialize(jsonResponseHolder);
            if(operationResultHolder.builtObject == null) {
                unableToParseResponseRequestFailed(operationResultHolder.resultCode, jsonResponseHolder);
                return;
            }

            this.callback.subAccountsComplete(operationResultHolder);
        }

        public void terminalProvisioningComplete(String jsonResponseHolder) {
            OperationResultHolder<ResponseTerminalProvisioning> operationResultHolder = ResponseTerminalProvisioningDeserialization.deserialize(jsonResponseHolder);
            if(operationResultHolder.builtObject == null) {
                unableToParseResponseRequestFailed(operationResultHolder.resultCode, jsonResponseHolder);
                return;
            }

            this.callback.terminalProvisioningComplete(operationResultHolder);
        }

        public void transactionComplete(String jsonResponseHolder) {
            OperationResultHolder<ResponseTransaction> operationResultHolder = ResponseTransactionDeserialization.deserialize(jsonResponseHolder);
            if(operationResultHolder.builtObject == null) {
                unableToParseResponseRequestFailed(operationResultHolder.resultCode, jsonResponseHolder);
                return;
            }

            this.callback.transactionComplete(operationResultHolder);
        }

        public void transactionSearchComplete(String jsonResponseHolder) {
            // A search page that fails to parse is reported through requestFailed, so the client
            // never receives its nextPageToken.
            OperationResultHolder<ResponseTransactionSearch> operationResultHolder = ResponseTransactionSearchDeserialization.deserialize(jsonResponseHolder);
            if(operationResultHolder.builtObject == null) {
                unableToParseResponseRequestFailed(operationResultHolder.resultCode, jsonResponseHolder);
                return;
            }

            this.callback.transactionSearchComplete(operationResultHolder);
        }

        public void transactionSignatureComplete(String jsonResponseHolder) {
            OperationResultHolder<ResponseTransactionSignature> operationResultHolder = ResponseTransactionSignatureDeserialization.deserialize(jsonResponseHolder);
            if(operationResultHolder.builtObject == null) {
                unableToParseResponseRequestFailed(operationResultHolder.resultCode, jsonResponseHolder);
                return;
            }

            this.callback.transactionSignatureComplete(operationResultHolder);
        }

        public void cardVerificationComplete(String jsonResponseHolder) {
            // Logs the full JSON before parsing, which the other complete handlers do not do.
            logger.debug("cardVerificationComplete jsonResponseHolder: {}", jsonResponseHolder);

            OperationResultHolder<ResponseCardVerification> operationResultHolder = ResponseCardVerificationDeserialization.deserialize(jsonResponseHolder);
            if (operationResultHolder.builtObject == null) {
                unableToParseResponseRequestFailed(operationResultHolder.resultCode, jsonResponseHolder);
                return;
            }

            this.callback.cardVerificationComplete(operationResultHolder);
        }


        /**
         * Turns a response with no built object into requestFailed, so the client still hears
         * about the request. The parse code is wrapped in a new ECLCommerceError, which serves as
         * the ECCError argument.
         */
        private void unableToParseResponseRequestFailed(final ECLCommerceError.Codes parsingError, final String jsonResponseHolder) {
            // The whole raw response is logged at error level, since it cannot be decoded into
            // fields.
            logger.error("Unable to Parse Json Response - {}", jsonResponseHolder);

            // The request id is dug out of the raw text, because the JSON could not be mapped to a
            // response object.
            this.callback.requestFailed(this.getOriginalRequestId(jsonResponseHolder), parsingError, new ECLCommerceError(parsingError));
        }

        /**
         * This method attempts to find the original requestId of failed request based on the json response
         * @param jsonResponse the json response of the failed request
         * @return the original requestId, or the unchanged json response when it cannot be found
         */
        protected String getOriginalRequestId(final String jsonResponse) {
            // Starts as the whole input, so if any search step below fails the input comes back
            // unchanged and a null input stays null.
            String originalRequestId = jsonResponse;

            final String searchKey = "originalRequestId";
            // Plain text search rather than JSON parsing, so it still works on text that Jackson
            // rejected.
            int indexOfOriginalRequestId = originalRequestId != null ? originalRequestId.indexOf(searchKey) : -1;

            if(indexOfOriginalRequestId > -1) {
                String fromKey = originalRequestId.substring(indexOfOriginalRequestId);
                final String valueStartMarker = ": \"";
                // The value start must be a colon, one space and a quote; it is looked for
                // anywhere after the key.
                int indexOfValueStart = fromKey.indexOf(valueStartMarker);

                if(indexOfValueStart > -1) {
                    String fromValue = fromKey.substring(indexOfValueStart + valueStartMarker.length());
                    int indexOfValueEnd = fromValue.indexOf("\"");

                    if(indexOfValueEnd > -1) {
                        // For the text "originalRequestId": "r-42", ... fromKey starts at the key
                        // and the marker is found right after the key's closing quote. fromValue
                        // then begins at r-42, and the next quote ends it, giving "r-42".
                        originalRequestId = fromValue.substring(0, indexOfValueEnd);
                    }
                }
            }

            return  originalRequestId;
        }

    }

    //Log Callback
    public static class LogCallback {
        /**
         * Client log sink; every native log line is forwarded to it exactly once.
         */
        private HostModuleManager.ILogCallback callback;

        public LogCallback(HostModuleManager.ILogCallback callback) {
            this.callback = callback;
        }

        //Host Module Manager Callbacks
        public void log(int cppOrdinalValue, String timestampStr, String threadId, String logStatement, String optionalLocation) {
            // fromOrdinal gives null for a value outside 0 to 5, and that null is carried in the
            // details instead of being rejected.
            HostModuleManager.LogLevel logLevelEnum = HostModuleManager.LogLevel.fromOrdinal(cppOrdinalValue);
            // Strings from native code are passed through as is, with no parsing of the timestamp
            // or thread id.
            HostModuleManager.ILogCallback.LogMessageDetails messageDetails = new HostModuleManager.ILogCallback.LogMessageDetails(logLevelEnum, timestampStr, threadId, logStatement, optionalLocation);

            //Pass to Client
            this.callback.log(messageDetails);
        }
    }
}
