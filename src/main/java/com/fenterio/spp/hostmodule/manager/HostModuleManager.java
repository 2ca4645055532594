/*
 * Client-facing entry point to the native host module: most calls forward to one
 * HostModuleManagerJNI instance and return the int result code it gives back. Callers register an
 * IResponseCallback and an ILogCallback, which are wrapped in JNI adapter objects before being
 * handed over. setAuthenticationCredentials and sendRequest turn their arguments into JSON first.
 * Request outcomes are reported through the response callback, either as a per-type ...Complete
 * call carrying an OperationResultHolder or as requestFailed. Log lines come back through
 * ILogCallback with a LogLevel mapped from the native integer.
 */
package com.fenterio.spp.hostmodule.manager;

import com.fenterio.commerce.ECCError;
import com.fenterio.commerce.ECCSensitiveDataInterface;
import com.fenterio.commerce.ECLCommerceError;
import com.fenterio.spp.hostmodule.api.HostModuleRequest;
import com.fenterio.spp.hostmodule.api.JsonUtility;
import com.fenterio.spp.hostmodule.api.OperationResultHolder;
import com.fenterio.spp.hostmodule.api.ResponseAccountInformation;
import com.fenterio.spp.hostmodule.api.ResponseAutoSettlementTime;
import com.fenterio.spp.hostmodule.api.ResponseBatchList;
import com.fenterio.spp.hostmodule.api.ResponseCardEligibilityLookup;
import com.fenterio.spp.hostmodule.api.ResponseCardVerification;
import com.fenterio.spp.hostmodule.api.ResponseEmailReceipt;
import com.fenterio.spp.hostmodule.api.ResponseEmvKeys;
import com.fenterio.spp.hostmodule.api.ResponseExtraChargeLookup;
import com.fenterio.spp.hostmodule.api.ResponseManualSettlement;
import com.fenterio.spp.hostmodule.api.ResponseSubAccounts;
import com.fenterio.spp.hostmodule.api.ResponseTerminalProvisioning;
import com.fenterio.spp.hostmodule.api.ResponseTransaction;
import com.fenterio.spp.hostmodule.api.ResponseTransactionSearch;
import com.fenterio.spp.hostmodule.api.ResponseTransactionSignature;

import java.util.Map;

public class HostModuleManager {

    //Host Module Manager JNI class
    HostModuleManagerJNI hostModuleManagerJNI = new HostModuleManagerJNI();

    //callbacks for completed or failed requests
    public interface IResponseCallback {
        /**
         * Also receives responses whose JSON could not be turned into a response object; requestId
         * may then be empty, or the raw JSON text when no originalRequestId value is found in it.
         */
        void requestFailed(String requestId, ECLCommerceError.Codes resultCode, ECCError resultError);
        void accountInformationComplete(OperationResultHolder<ResponseAccountInformation> operationResultHolder);
        void autoSettlementTimeComplete(OperationResultHolder<ResponseAutoSettlementTime> operationResultHolder);
        void cardEligibilityLookupComplete(OperationResultHolder<ResponseCardEligibilityLookup> operationResultHolder);
        void batchListComplete(OperationResultHolder<ResponseBatchList> operationResultHolder);
        void emailReceiptComplete(OperationResultHolder<ResponseEmailReceipt> operationResultHolder);
        void emvKeysComplete(OperationResultHolder<ResponseEmvKeys> operationResultHolder);
        void extraChargeLookupComplete(OperationResultHolder<ResponseExtraChargeLookup> operationResultHolder);
        void manualSettlementComplete(OperationResultHolder<ResponseManualSettlement> operationResultHolder);
        void subAccountsComplete(OperationResultHolder<ResponseSubAccounts> operationResultHolder);
        void terminalProvisioningComplete(OperationResultHolder<ResponseTerminalProvisioning> operationResultHolder);
        void transactionComplete(OperationResultHolder<ResponseTransaction> operationResultHolder);
        void transactionSearchComplete(OperationResultHolder<ResponseTransactionSearch> operationResultHolder);
        void transactionSignatureComplete(OperationResultHolder<ResponseTransactionSignature> operationResultHolder);
        void cardVerificationComplete(OperationResultHolder<ResponseCardVerification>  operationResultHolder);
    }

    public interface ILogCallback {
        void log(LogMessageDetails logMessageDetails);

        /**
         * Immutable record of one native log line; logLevel is null when the native level number
         * matches no LogLevel.
         */
        class LogMessageDetails {
            private final HostModuleManager.LogLevel logLevel;
            private final String timestampStr;
            private final String threadId;
            private final String logStatement;
            private final String optionalLocation;

            public LogMessageDetails(LogLevel logLevel, String timestampStr, String threadId, String logStatement, String optionalLocation) {
                this.logLevel = logLevel;
                this.timestampStr = timestampStr;
                this.threadId = threadId;
                this.logStatement = logStatement;
                this.optionalLocation = optionalLocation;
            }

            public LogLevel getLogLevel() { return logLevel; }
            public String getTimestampStr() { return timestampStr; }
            public String getThreadId() { return threadId; }
            public String getLogStatement() { return logStatement; }
            public String getOptionalLocation() { return optionalLocation; }
        }
    }

    public enum LogLevel {
        LOG_LEVEL_VERBOSE(0),
        LOG_LEVEL_DEBUG(1),
        LOG_LEVEL_INFO(2),
        LOG_LEVEL_WARNING(3),
        LOG_LEVEL_ERROR(4),
        LOG_LEVEL_FATAL(5);

        /**
         * Integer the native side uses for the level; fromOrdinal maps back by this value, not by
         * Java's ordinal().
         */
        private final int cppOrdinalValue;

        private LogLevel(int cppOrdinalValue) {
            this.cppOrdinalValue = cppOrdinalValue;
        }

        public int getCppOrdinalValue() {
            return cppOrdinalValue;
        }

        /**
         * Linear search over the six levels; for example 3 gives LOG_LEVEL_WARNING, while 6 or -1
         * give null, which LogCallback passes on unchecked.
         */
        public static LogLevel fromOrdinal(int ordinal) {
            for (LogLevel logLevel : LogLevel.values()) {
                if (logLevel.getCppOrdinalValue() == ordinal) {
                    return logLevel;
                }
            }

            return null;
        }
    }

    /**
     * Initialize the HostModuleAPI
     *
     * @param primary_init_config - primary initialization configuration
     * @param secondary_init_config - secondary configuration
     * @return result code of the operation
     */
    public int initialize(final String primary_init_config, final String secondary_init_config){

        // Both config strings are passed to native code as given, with no checks on the Java side.
        return  hostModuleManagerJNI.initialize(primary_init_config,secondary_init_config);

    }
    // Shutdown the HostModuleAPI
    public int shutdown(){
        return  hostModuleManagerJNI.shutdown();
    }

    public int addCallback(IResponseCallback responseCallback){
        // The wrapper turns native JSON callbacks into typed calls on responseCallback; a new
        // wrapper is created on every call.
        HostModuleManagerJNI.ResponseCallback responseCallbackNative = new HostModuleManagerJNI.ResponseCallback(responseCallback);
        return  hostModuleManagerJNI.addCallback(responseCallbackNative);
    }

    public int addLogCallback(ILogCallback logCallback) {
        // Same wrapping as addCallback, but the wrapper maps the native integer level to a
        // LogLevel for each line.
        HostModuleManagerJNI.LogCallback logCallbackNative = new HostModuleManagerJNI.LogCallback(logCallback);
        return  hostModuleManagerJNI.addLogCallback(logCallbackNative);
    }
    public int setLogLevel(LogLevel logLevel){
        if (logLevel == null) {
            // A null level leaves the native level untouched and reports success as the ordinal of
            // ECLNone, so the return keeps the same int form as native results.
            return ECLCommerceError.Codes.ECLNone.ordinal();     // Don't update. Default to success
        }

        return  hostModuleManagerJNI.setLogLevel(logLevel.getCppOrdinalValue());
    }

    /**
     * Set Credentials to be used for Authentication
     * @param credentials - credentials keyed by name
     * @return result code of the operation
     */
    public int setAuthenticationCredentials(Map<String, ECCSensitiveDataInterface> credentials) {

        // Credentials go through JsonUtility.toJson, whereas requests go through toJsonWrapped.
        String credentialsJsonObject = JsonUtility.toJson(credentials);                 //Serialize

        return  hostModuleManagerJNI.setAuthenticationCredentials(credentialsJsonObject);
    }

    /**
     * Queue the Request
     *
     * The outcome is reported through the registered response callback.
     * @param request The object implementing HostModuleRequest
     * @return result code of the operation
     */
    public int sendRequest(HostModuleRequest request) {
        // This is the same wrapped form the response builders use when they send objects for
        // native validation.
        String requestJsonObject = JsonUtility.toJsonWrapped(request);

        return  hostModuleManagerJNI.sendRequest(requestJsonObject);
    }

}
