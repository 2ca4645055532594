/*
 * Connects a payment account to a native host module and turns account operations into
 * asynchronous host-module requests. The constructor loads native libraries and initializes a
 * HostModuleManager with a fixed module name and the device id. If that succeeds, it attaches log
 * forwarding, log-level syncing and one shared RequestBlobRegistry to the manager, then builds the
 * transaction, search and receipt processors on that same manager and registry. Each request
 * follows one order: check state, make a random request id, register a response callback under
 * that id, build a request carrying the id, and send it. When a response arrives, the registry
 * removes the callback by the response's original request id and hands it the response.
 * Credentials from the gateway listener become a string-keyed map of sensitive values, and that
 * map is pushed to the manager just before account information is requested.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.ECLCommerceError.Codes;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLSessionKeyType;
import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.commerce.datatype.ECLTimeWithTimeZone;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.commerce.datatype.logging.ECLCommerceLogLevel;
import com.fenterio.commerce.datatype.logging.ECLCommerceLoggerConfiguration;
import com.fenterio.commerce.datatype.logging.ECLCommerceLoggerConfiguration.Observer;
import com.fenterio.spp.hostmodule.NativeLibrary;
import com.fenterio.spp.hostmodule.api.HostModuleRequest;
import com.fenterio.spp.hostmodule.api.OperationResultHolder;
import com.fenterio.spp.hostmodule.api.RequestAccountInformation;
import com.fenterio.spp.hostmodule.api.RequestAutoSettlementTime;
import com.fenterio.spp.hostmodule.api.RequestEmvKeys;
import com.fenterio.spp.hostmodule.api.RequestSubAccounts;
import com.fenterio.spp.hostmodule.api.RequestTerminalProvisioning;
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
import com.fenterio.spp.hostmodule.manager.HostModuleManager;
import com.fenterio.spp.hostmodule.manager.HostModuleManager.LogLevel;
import com.fasterxml.jackson.annotation.JsonValue;

import java.nio.charset.StandardCharsets;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class UnifiedGatewayAccountSPP extends BaseAccount<UnifiedGatewayTransactionProcessorSPP> implements ECLUnifiedGatewayAccountInterface {
    /**
     * Passed to initialize together with the unique device id; it is the only module name this
     * class uses.
     */
    private final static String hostModuleName = "host_module_unifiedgateway_plugin";
    private final static Logger slf4jLogger =  LoggerFactory.getLogger(UnifiedGatewayAccountSPP.class);
    private final static CommerceLogger defaultLogger = CommerceLogger.getLogger( slf4jLogger, UnifiedGatewayAccountSPP.class.getName());
    /**
     * Not final so setLogger can swap it; log forwarding and the registry do not pick up later
     * swaps.
     */
    private CommerceLogger logger = defaultLogger;
    /**
     * One instance is shared by this account, the transaction processor, the search handler and
     * the receipt processor, and is added to the manager as its response callback. As a result,
     * every request id from any of them resolves through this one map.
     */
    private final UnifiedGatewayAccountSPP.RequestBlobRegistry blobRegistry = new UnifiedGatewayAccountSPP.RequestBlobRegistry();
    /**
     * Source of merchant credentials, selected account and terminal ids, and server type; several
     * methods treat a null value as an error state.
     */
    private final ECLUnifiedGatewayAccountListener gatewayListener;
    private final HostModuleManager hostModuleManager;

    /**
     * If initialize returns non-zero, only the error is logged. Log callbacks, the registry, the
     * processors and the devices are then left unset by this constructor, so later calls find no
     * processors here. A null manager argument creates a default HostModuleManager, which lets a
     * caller inject its own.
     */
    UnifiedGatewayAccountSPP(ECLUnifiedGatewayAccountListener gatewayListener, ECLDispatcher dispatcher, boolean initializeAccount, boolean startBackgroundTasks, HostModuleManager manager) {
        super(gatewayListener, dispatcher, initializeAccount);
        // Runs before any manager call below, so native code is loaded before initialize.
        NativeLibrary.loadNativeDynamicLibraries();
        this.gatewayListener = gatewayListener;
        this.hostModuleManager = manager == null ? new HostModuleManager() : manager;
        // Zero means success; any other value takes the error branch below.
        int initResult = this.hostModuleManager.initialize(hostModuleName, ECLCommerce.getUniqueDeviceId());
        if (initResult != 0) {
            this.logger.error("failed to initialize host module manager: {}", initResult);
        } else {
            // The forwarder keeps the logger reference current at this moment; a later setLogger
            // on the account does not reach it.
            this.hostModuleManager.addLogCallback(new UnifiedGatewayAccountSPP.LogCallbackForwarder(this.logger));
            // The observer's constructor applies the current commerce log level right away, so the
            // native side starts at the matching level.
            ECLCommerceLoggerConfiguration.getInstance().setObserver(new UnifiedGatewayAccountSPP.LogLevelObserver(this.hostModuleManager));
            // Registered before any processor can send a request, so responses always have a
            // callback path.
            this.hostModuleManager.addCallback(this.blobRegistry);
            // The processors share the manager and registry with this account; their request ids
            // all come from the same UUID source, so entries from different senders do not clash.
            this.transactionProcessor = new UnifiedGatewayTransactionProcessorSPP(this, dispatcher, this.cardReaders, this.hostModuleManager, this.blobRegistry);
            this.historian = new HostModuleSearchHandler(dispatcher, this.hostModuleManager, this.blobRegistry);
            this.receiptProcessor = new UnifiedGatewayReceiptProcessorSPP(dispatcher, this, this.hostModuleManager, this.blobRegistry);
            // Devices are created only when the caller asked for account initialization.
            if (initializeAccount) {
                this.createDevices();
            }

            // Session info and the initialization step only run when both the dispatcher and
            // the listener exist, and only if background tasks were requested.
            if (startBackgroundTasks && dispatcher != null && gatewayListener != null) {
                this.getSessionInfo();
                this.postCompleteInitialization();
            }

        }
    }

    /**
     * Reads five values from gatewayListener on every call without a null check, so it needs a
     * non-null listener. It returns a fresh credentials object each time instead of a cached one.
     */
    UnifiedGatewayCredentials buildCredentials() {
        UnifiedGatewayCredentials.Builder builder = new UnifiedGatewayCredentials.Builder();
        builder.userId(this.gatewayListener.getMerchantAlias(this)).password(this.gatewayListener.getMerchantSecretKey(this)).processorAccountId(this.gatewayListener.getProcessorAccountId(this)).subAccountId(this.gatewayListener.getSelectedAccountId(this)).terminalId(this.gatewayListener.getSelectedTerminalId(this));
        return builder.build();
    }

    @Override
    DataDigest defaultDigestKey() {
        return this.buildCredentials();
    }

    /**
     * Only UnifiedGatewayCredentials are pushed to the manager. Any other DataDigest, including
     * null since instanceof is false for null, leaves the manager's credentials unchanged.
     */
    private void matchesCredentialsHash(DataDigest credentials) {
        if (credentials instanceof UnifiedGatewayCredentials) {
            this.hostModuleManager.setAuthenticationCredentials(this.buildCredentialMap((UnifiedGatewayCredentials)credentials));
        }

    }

    /**
     * Keys are the JSON names from CredentialAttributeName. When the listener or the credentials
     * are null, the credential entries are skipped, but HTTP headers and the CA bundle are still
     * added.
     */
    private Map<String, ECCSensitiveDataInterface> buildCredentialMap(UnifiedGatewayCredentials credentials) {
        Map<String, ECCSensitiveDataInterface> map = new HashMap();
        if (this.gatewayListener != null && credentials != null) {
            ECCSensitiveDataInterface userId = credentials.getUserId();
            ECCSensitiveDataInterface password = credentials.getPassword();
            // User id and password go in even when null, since HashMap accepts null values.
            map.put(UnifiedGatewayAccountSPP.CredentialAttributeName.USER_ID.toString(), userId);
            map.put(UnifiedGatewayAccountSPP.CredentialAttributeName.USER_PASSWORD.toString(), password);
            // The API key entry exists only when both parts are present. Its value is the Base64
            // of "user:password"; for user "u" and password "p", the input is the three bytes of
            // "u:p" and the encoded text is "dTpw".
            if (userId != null && password != null) {
                String userAndPassword = userId.getData() + ":" + password.getData();
                map.put(UnifiedGatewayAccountSPP.CredentialAttributeName.API_KEY.toString(), new ECCSensitiveData(ECLCommerce.commerceFactories.getBase64().encodeToString(userAndPassword.getBytes(), 2)));
            }

            map.put(UnifiedGatewayAccountSPP.CredentialAttributeName.PROCESSOR_ACCOUNT_ID.toString(), credentials.getProcessorAccountId());
            map.put(UnifiedGatewayAccountSPP.CredentialAttributeName.SUB_ACCOUNT_ID.toString(), credentials.getSubAccountId());
            map.put(UnifiedGatewayAccountSPP.CredentialAttributeName.TERMINAL_ID.toString(), credentials.getTerminalId());
            // A missing server type is sent as UG_UAT_EU; otherwise the enum's string form is
            // used.
            map.put(UnifiedGatewayAccountSPP.CredentialAttributeName.SERVER_TYPE.toString(), this.gatewayListener.getServerType() == null ? new ECCSensitiveData(ECLServerType.UG_UAT_EU.toString()) : new ECCSensitiveData(this.gatewayListener.getServerType().toString()));
        }

        // Headers are written after the credential entries, so a header whose key equals an
        // attribute name replaces that entry.
        Iterator headerIterator = ClientHeaderProvider.getHttpHeaders(this, this.gatewayListener).iterator();

        while(headerIterator.hasNext()) {
            Transport.HttpHeader header = (Transport.HttpHeader)headerIterator.next();
            map.put(header.getKey(), new ECCSensitiveData(header.getValue()));
        }

        // Taking a null bundle is logged as an error but does not stop the map from being returned
        // without a CA entry.
        byte[] caBundle = this.getTrustedCaBundle();
        if (caBundle != null) {
            this.logger.info("Trusted Certificate Authority bundle for use by native code loaded. Size=" + caBundle.length);
            // The map gets its own array, so later changes to the returned bundle cannot alter
            // what the manager receives.
            byte[] bundleCopy = caBundle.clone();
            map.put(UnifiedGatewayAccountSPP.CredentialAttributeName.TRUSTED_CA_CERTS.toString(), new ECCSensitiveData(bundleCopy));
        } else {
            this.logger.error("No trusted Certificate Authority bundle available.");
        }

        return map;
    }

    /**
     * Returns null whenever accountListener is null. Otherwise a non-empty persisted bundle under
     * "TrustedCaCertificateBundle" wins and is encoded as UTF-8 bytes; if there is none, the
     * factory's default bundle is used.
     */
    byte[] getTrustedCaBundle() {
        byte[] trustedCAs = null;
        if (this.accountListener != null) {
            // Settings are read through the "UG"-prefixed view from getPersistentSettings.
            ECLPersistentSettingsInterface settings = this.getPersistentSettings();
            if (settings != null) {
                String trustedCaBundle = settings.retrieveSettingForKey("TrustedCaCertificateBundle");
                if (!ECLStringUtil.isNullOrEmpty(trustedCaBundle, true)) {
                    trustedCAs = trustedCaBundle.getBytes(StandardCharsets.UTF_8);
                }
            }

            if (trustedCAs == null) {
                trustedCAs = ECLCommerce.commerceFactories.getDefaultTrustedCaCertificateBundle();
            }
        }

        return trustedCAs;
    }

    @Override
    protected ECLPersistentSettingsInterface getPersistentSettings() {
        // Dereferences accountListener without a check; getTrustedCaBundle checks it before
        // calling here.
        return new PrefixedPersistentSettings(this.accountListener.getPersistentSettings(), "UG");
    }

    @Override
    protected boolean isProductionServer() {
        // A null server type counts as production; among non-null types, only UG_PROD_EU and
        // UG_PROD_NA do.
        ECLServerType serverType = this.gatewayListener.getServerType();
        return serverType == null || serverType == ECLServerType.UG_PROD_EU || serverType == ECLServerType.UG_PROD_NA;
    }

    @Override
    public ECLAccountCredential getCredential() {
        // No credential object is exposed for this gateway.
        return null;
    }

    @Override
    public void setCredential(ECLAccountCredential accountCredential, ECLSetCredentialListener completionListener) {
        this.logger.error("setCredential not supported");
        if (completionListener != null) {
            ECLCommerceError error2 = new ECLCommerceError(Codes.ECLOperationNotSupported);
            completionListener.credentialDidFailToSet(this, error2);
        }

    }

    @Override
    public List<String> getSupportedCredentialAttributes() {
        // Returns null rather than an empty list.
        return null;
    }

    @Override
    public void provisionTerminal(Map<ECLCommerceAttributeName, byte[]> credentials, final ECLGeneralOperationWithReturnPayloadListener<ECLTerminalProvisioningResult> completionListener) {
        this.logger.info("provisioning terminal");
        OperationResultHolder request;
        if (this.gatewayListener != null && this.gatewayListener.getServerType() != null) {
            if (this.callbackQueue == null) {
                this.logger.error("provisioning terminal - no callback queue");
                if (completionListener != null) {
                    completionListener.completed(false, ECLTransactionProgress.TERMINAL_PROVISIONING_COMPLETED, new ECLCommerceError(Codes.ECLTerminalProvisioningInvalidInputParameters));
                }

            } else if (credentials != null && !credentials.isEmpty()) {
                byte[] integrator = credentials.get(ECLCommerceAttributeName.UG_INTEGRATOR_ID);
                byte[] provCode = credentials.get(ECLCommerceAttributeName.UG_TERMINAL_PROVISIONING_CODE);
                if (integrator != null && integrator.length != 0 && provCode != null && provCode.length != 0) {
                    this.logger.info("provisioning terminal - have valid input parameters");
                    integrator = credentials.get(ECLCommerceAttributeName.UG_INTEGRATOR_ID);
                    provCode = credentials.get(ECLCommerceAttributeName.UG_TERMINAL_PROVISIONING_CODE);
                    String requestId = this.blobRegistry.newRequestId();
                    // The handler is registered before the request is sent, so a response that
                    // comes back fast still finds it. The listener is wrapped with the callback
                    // queue, so the completion goes through that queue.
                    this.blobRegistry.register(requestId, new TerminalProvisioningHandler(new GeneralOperationWithReturnPayloadListenerDispatcher(completionListener, this.callbackQueue)));
                    // The byte arrays become strings with the platform default charset.
                    request = (new RequestTerminalProvisioning.Builder()).setRequestId(requestId).setIntegratorId(new String(integrator)).setProvisioningCode(new String(provCode)).build();
                    // The listener may be null here; the request is still sent, and only the
                    // started notice is skipped.
                    if (completionListener != null) {
                        completionListener.started(ECLTransactionProgress.TERMINAL_PROVISIONING_STARTED);
                    }

                    this.hostModuleManager.sendRequest((HostModuleRequest)request.builtObject);
                } else {
                    this.logger.error("provisioning terminal - input parameters are invalid");
                    if (completionListener != null) {
                        completionListener.completed(false, ECLTransactionProgress.TERMINAL_PROVISIONING_COMPLETED, new ECLCommerceError(Codes.ECLTerminalProvisioningInvalidInputParameters));
                    }

                }
            } else {
                this.logger.error("provisioning terminal - input parameters are invalid");
                if (completionListener != null) {
                    completionListener.completed(false, ECLTransactionProgress.TERMINAL_PROVISIONING_COMPLETED, new ECLCommerceError(Codes.ECLTerminalProvisioningInvalidInputParameters));
                }

            }
        } else {
            this.logger.error("provisioning terminal - no account listener");
            if (completionListener != null) {
                completionListener.completed(false, ECLTransactionProgress.TERMINAL_PROVISIONING_COMPLETED, new ECLCommerceError(Codes.ECLTerminalProvisioningInvalidInputParameters));
            }

        }
    }

    @Override
    public void retrieveSubAccounts(ECLGeneralOperationWithReturnPayloadListener<List<ECLSubAccountInfo>> listener) {
        this.logger.info("retrieveSubAccounts");
        if (this.validateAccountState(listener, ECLTransactionProgress.SUB_ACCOUNT_RETRIEVAL_COMPLETED, "retrieveSubAccounts")) {
            String requestId = this.blobRegistry.newRequestId();
            this.blobRegistry.register(requestId, new SubAccountsHandler(new GeneralOperationWithReturnPayloadListenerDispatcher(listener, this.callbackQueue)));
            RequestSubAccounts.Builder builder = (new RequestSubAccounts.Builder()).setRequestId(requestId);
            ECLUnifiedGatewayAccountListener unifiedgatewayAccountListener = (ECLUnifiedGatewayAccountListener)this.accountListener;
            ECCSensitiveDataInterface innerProcAcctId = unifiedgatewayAccountListener.getProcessorAccountId(this);
            // The processor account id is optional; without it, the request carries only the
            // request id.
            if (innerProcAcctId != null) {
                builder.setProcessorAccountId(innerProcAcctId.getData());
            }

            OperationResultHolder request = builder.build();
            listener.started(ECLTransactionProgress.SUB_ACCOUNT_RETRIEVAL_STARTED);
            this.hostModuleManager.sendRequest((HostModuleRequest)request.builtObject);
        }
    }

    @Override
    public void updateAndRetrieveAutoSettlementTime(ECLTimeWithTimeZone newTime, ECLGeneralOperationWithReturnPayloadListener<ECLTimeWithTimeZone> listener) {
        if (this.validateAccountState(listener, ECLTransactionProgress.AUTO_SETTLEMENT_TIME_COMPLETED, "updateAndRetrieveAutoSettlementTime")) {
            String requestId = this.blobRegistry.newRequestId();
            this.blobRegistry.register(requestId, new AutoSettlementTimeCallback(new GeneralOperationWithReturnPayloadListenerDispatcher(listener, this.callbackQueue)));
            OperationResultHolder request = new RequestAutoSettlementTime.Builder().setRequestId(requestId).setNewTime(newTime).build();
            listener.started(ECLTransactionProgress.AUTO_SETTLEMENT_TIME_STARTED);
            this.hostModuleManager.sendRequest((HostModuleRequest)request.builtObject);
        }
    }

    @Override
    protected ECLPaymentGatewayType getPaymentGatewayType() {
        return ECLPaymentGatewayType.UnifiedGateway;
    }

    @Override
    ECLCurrencyCode getCurrency() {
        // Fixed to USD no matter which server type or account is selected.
        return ECLCurrencyCode.USD;
    }

    @Override
    public void retrieveAccountSessionKeys(EnumSet<ECLSessionKeyType> sessionKeyTypes, ECLAccountRetrieveSessionKeysListener sessionKeysRetrievalListener) {
        this.logger.error("setCredential not supported");
        if (sessionKeysRetrievalListener != null) {
            ECLCommerceError error2 = new ECLCommerceError(Codes.ECLOperationNotSupported);
            sessionKeysRetrievalListener.accountRetrieveSessionKeysDidFail(this, error2);
        }

    }

    /**
     * A null argument restores the shared default logger. The new logger is passed on to the
     * transaction processor only when that processor exists, which is not the case after a failed
     * manager initialization.
     */
    protected void setLogger(CommerceLogger logger) {
        this.logger = logger != null ? logger : defaultLogger;
        if (this.transactionProcessor != null) {
            this.transactionProcessor.setLogger(this.logger);
        }

    }

    @Override
    protected void prvRetrieveAccountInformation(ECLAccountInformationRetrievalListener listener, boolean ignoredA, DataDigest credentialHash) {
        this.logger.info("prvRetrieveAccountInformation");
        if (this.retrievalListener != null) {
            listener.accountInformationRetrievalDidFail(this, new ECLCommerceError(Codes.ECLAccountRetrievalInProgress));
        } else {
            this.retrievalListener = listener;
            UnifiedGatewayAccountSPP.AccountInfoListener infoListener = new UnifiedGatewayAccountSPP.AccountInfoListener(this, credentialHash);
            GeneralOperationWithReturnPayloadListenerDispatcher operationListener = new GeneralOperationWithReturnPayloadListenerDispatcher(infoListener, this.callbackQueue);
            String rid = this.blobRegistry.newRequestId();
            this.blobRegistry.register(rid, new AccountInformationCallback(operationListener));
            OperationResultHolder request = new RequestAccountInformation.Builder().setRequestId(rid).build();
            // Credentials are pushed right before sending, so the account-information request runs
            // with the credentials whose hash the caller passed.
            this.matchesCredentialsHash(credentialHash);
            this.hostModuleManager.sendRequest((HostModuleRequest)request.builtObject);
        }
    }

    @Override
    public void updateKeys(ECLCardReaderInterface cardReader, String terminalDateIso) {
        this.logger.info("updateKeys");
        if (cardReader == null) {
            this.logger.error("updateKeys - cardReader is not defined");
            if (this.updateKeysListener != null) {
                this.updateKeysListener.updateKeysFailed(new ECLCommerceError(Codes.ECLEmvKeyUpdateInvalidInputParameters));
            }

        } else {
            String terminalDateMmddyyyy = GatewayConverters.convertIsoToMmddyyyy(terminalDateIso);
            // A null or empty conversion result counts as an invalid date.
            if (ECLStringUtil.isNullOrEmpty(terminalDateMmddyyyy, false)) {
                this.logger.error("updateKeys - host emv key update date is invalid");
                if (this.updateKeysListener != null) {
                    this.updateKeysListener.updateKeysFailed(new ECLCommerceError(Codes.ECLEmvKeyUpdateInvalidInputParameters));
                }

            } else if (this.gatewayListener == null) {
                this.logger.error("updateKeys - do not have unifiedGatewayAccountListener");
                if (this.updateKeysListener != null) {
                    this.updateKeysListener.updateKeysFailed(new ECLCommerceError(Codes.ECLEmvKeyUpdateInvalidInputParameters));
                }

            } else if (ECLCommerce.commerceFactories == null) {
                this.logger.error("updateKeys - no commerce factory");
                if (this.updateKeysListener != null) {
                    this.updateKeysListener.updateKeysFailed(new ECLCommerceError(Codes.ECLEmvKeyUpdateInvalidInputParameters));
                }

            } else {
                this.sendEmvKeyUpdate(cardReader, terminalDateMmddyyyy);
            }
        }
    }

    /**
     * The request carries only its id. The card reader, listener, queue and converted date stay in
     * the callback until the EMV keys response arrives.
     */
    private void sendEmvKeyUpdate(ECLCardReaderInterface cardReader, String terminalDate) {
        this.logger.debug("updateKeysInternal starts");
        String requestId = this.blobRegistry.newRequestId();
        this.blobRegistry.register(requestId, new EmvKeysCallback(this.callbackQueue, cardReader, this.updateKeysListener, terminalDate));
        OperationResultHolder request = (new RequestEmvKeys.Builder()).setRequestId(requestId).build();
        this.hostModuleManager.sendRequest((HostModuleRequest)request.builtObject);
    }

    /**
     * Checks listener, then callback queue, then commerce factory; the first failure reports its
     * own error code and returns false. A null completion listener is tolerated here, and the
     * failure is only logged.
     */
    private <T> boolean validateAccountState(ECLGeneralOperationWithReturnPayloadListener<T> completionListener, ECLTransactionProgress progress, String operation) {
        if (this.gatewayListener == null) {
            this.logger.error("{} - does not have account listener", operation);
            if (completionListener != null) {
                completionListener.completed(false, progress, new ECLCommerceError(Codes.ECLAccountListenerNotAvailable));
            }

            return false;
        } else if (this.callbackQueue == null) {
            this.logger.error("{} - no callback queue", operation);
            if (completionListener != null) {
                completionListener.completed(false, progress, new ECLCommerceError(Codes.ECLCommerceSdkInitializationMissingCallbackQueue));
            }

            return false;
        } else if (ECLCommerce.commerceFactories == null) {
            this.logger.error("{} - does not have commerce factory", operation);
            if (completionListener != null) {
                completionListener.completed(false, progress, new ECLCommerceError(Codes.ECLCommerceSdkInitializationMissingCommerceFactory));
            }

            return false;
        } else {
            return true;
        }
    }

    /**
     * Each constant's string value is the key used in the credential map and, through JsonValue,
     * its JSON form.
     */
    public static enum CredentialAttributeName {
        API_KEY("authorizationKey"),
        USER_ID("userId"),
        USER_PASSWORD("userPassword"),
        PROCESSOR_ACCOUNT_ID("processorAccountId"),
        SUB_ACCOUNT_ID("subAccountId"),
        TERMINAL_ID("terminalId"),
        SERVER_TYPE("serverType"),
        TRUSTED_CA_CERTS("trustedCaCerts");

        final String value;

        private CredentialAttributeName(String v) {
            this.value = v;
        }

        @Override
        @JsonValue
        public String toString() {
            return this.value;
        }
    }

    /**
     * Keeps pending host module requests by request id and routes each response to its callback.
     */
    static class RequestBlobRegistry implements HostModuleManager.IResponseCallback {
        /**
         * Used on every error path of this class; set only through setLogger.
         */
        private CommerceLogger logger;
        /**
         * A concurrent map, so register and consume can be called from different threads without
         * extra locking.
         */
        ConcurrentMap<String, ResponseCallback> blobs = new ConcurrentHashMap();

        RequestBlobRegistry() {
        }

        void register(String requestId, ResponseCallback callback) {
            // putIfAbsent keeps the first callback for an id; a second registration under the same
            // id is dropped without notice.
            this.blobs.putIfAbsent(requestId, callback);
        }

        String newRequestId() {
            // A random UUID string, such as 36 characters in the 8-4-4-4-12 hex layout.
            return UUID.randomUUID().toString();
        }

        /**
         * Removal makes each callback one-shot, so a second response with the same id finds
         * nothing and only logs. The explicit null check matters because ConcurrentHashMap.remove
         * throws on a null key.
         */
        private ResponseCallback consumeBlob(String requestId) {
            if (requestId == null) {
                this.logger.error("consumeRequestBlob : no requestId for blob");
                return null;
            } else {
                ResponseCallback blob = this.blobs.remove(requestId);
                if (blob == null) {
                    this.logger.error("consumeRequestBlob : no blob found for requestId {}", requestId);
                }

                return blob;
            }
        }

        void setLogger(CommerceLogger logger) {
            this.logger = logger;
        }

        @Override
        public void requestFailed(String requestId, Codes code, ECCError errorCode) {
            ResponseCallback callback = this.consumeBlob(requestId);
            if (callback == null) {
                this.logger.error("requestFailed : listener not called because blob not available for requestId {}", requestId);
            } else {
                callback.failed(this.logger, errorCode);
            }
        }

        @Override
        public void accountInformationComplete(OperationResultHolder<ResponseAccountInformation> result) {
            ResponseAccountInformation responseObject = result.builtObject;
            AccountInformationCallback infoListener = (AccountInformationCallback)this.consumeBlob(responseObject.getOriginalRequestId());
            if (infoListener == null) {
                this.logger.error("accountInformationComplete : listener not called because blob not available for requestId {}", responseObject.getOriginalRequestId());
            } else {
                infoListener.handleAccountInformation(this.logger, responseObject);
            }
        }

        @Override
        public void autoSettlementTimeComplete(OperationResultHolder<ResponseAutoSettlementTime> result) {
            ResponseAutoSettlementTime responseObject = result.builtObject;
            AutoSettlementTimeCallback timeListener = (AutoSettlementTimeCallback)this.consumeBlob(responseObject.getOriginalRequestId());
            if (timeListener == null) {
                this.logger.error("autoSettlementTimeComplete : listener not called because blob not available for requestId {}", responseObject.getOriginalRequestId());
            } else {
                timeListener.handleAutoSettlementTime(this.logger, responseObject);
            }
        }

        @Override
        public void cardEligibilityLookupComplete(OperationResultHolder<ResponseCardEligibilityLookup> result) {
            ResponseCardEligibilityLookup responseObject = result.builtObject;
            CardEligibilityCallback callback = (CardEligibilityCallback)this.consumeBlob(responseObject.getOriginalRequestId());
            if (callback == null) {
                this.logger.error("cardEligibilityLookupComplete : listener not called because blob not available for requestId {}", responseObject.getOriginalRequestId());
            } else {
                callback.handleCardEligibility(this.logger, responseObject);
            }
        }

        @Override
        public void batchListComplete(OperationResultHolder<ResponseBatchList> batchList) {
            ResponseBatchList responseList = batchList.builtObject;
            BatchRetrievalCallback callback = (BatchRetrievalCallback)this.consumeBlob(responseList.getOriginalRequestId());
            if (callback == null) {
                this.logger.error("batchListComplete : listener not called because blob not available for requestId {}", responseList.getOriginalRequestId());
            } else {
                callback.handleBatchList(this.logger, responseList);
            }
        }

        @Override
        public void emailReceiptComplete(OperationResultHolder<ResponseEmailReceipt> receiptHolder) {
            ResponseEmailReceipt emailResponse = receiptHolder.builtObject;
            EmailReceiptCallback emailListener = (EmailReceiptCallback)this.consumeBlob(emailResponse.getOriginalRequestId());
            if (emailListener == null) {
                this.logger.error("emailReceiptComplete : listener not called because blob not available for requestId {}", emailResponse.getOriginalRequestId());
            } else {
                emailListener.handleEmailReceiptSent(this.logger, emailResponse);
            }
        }

        @Override
        public void emvKeysComplete(OperationResultHolder<ResponseEmvKeys> keysResponseHolder) {
            ResponseEmvKeys emvKeysResponse = keysResponseHolder.builtObject;
            EmvKeysCallback callback = (EmvKeysCallback)this.consumeBlob(emvKeysResponse.getOriginalRequestId());
            if (callback == null) {
                this.logger.error("extraChargeLookupComplete : listener not called because blob not available for requestId {}", emvKeysResponse.getOriginalRequestId());
            } else {
                callback.handleEmvKeys(this.logger, emvKeysResponse);
            }
        }

        @Override
        public void extraChargeLookupComplete(OperationResultHolder<ResponseExtraChargeLookup> extraChargeLookupResponseHolder) {
            ResponseExtraChargeLookup responseLookup = extraChargeLookupResponseHolder.builtObject;
            ExtraChargeLookupHandler handler = (ExtraChargeLookupHandler)this.consumeBlob(responseLookup.getOriginalRequestId());
            if (handler == null) {
                this.logger.error("extraChargeLookupComplete : listener not called because blob not available for requestId {}", responseLookup.getOriginalRequestId());
            } else {
                handler.handleLookup(this.logger, responseLookup);
            }
        }

        @Override
        public void manualSettlementComplete(OperationResultHolder<ResponseManualSettlement> settlementHolder) {
            ResponseManualSettlement settlement2 = settlementHolder.builtObject;
            RequestBlobManualSettlement blob = (RequestBlobManualSettlement)this.consumeBlob(settlement2.getOriginalRequestId());
            if (blob == null) {
                this.logger.error("manualSettlementComplete : listener not called because blob not available for requestId {}", settlement2.getOriginalRequestId());
            } else {
                blob.complete(this.logger, settlement2);
            }
        }

        @Override
        public void subAccountsComplete(OperationResultHolder<ResponseSubAccounts> subAccountsResponseHolder) {
            ResponseSubAccounts accountsResponse = subAccountsResponseHolder.builtObject;
            SubAccountsHandler accountsHandler = (SubAccountsHandler)this.consumeBlob(accountsResponse.getOriginalRequestId());
            if (accountsHandler == null) {
                this.logger.error("subAccountsComplete : listener not called because blob not available for requestId {}", accountsResponse.getOriginalRequestId());
            } else {
                accountsHandler.handleSubAccounts(this.logger, accountsResponse);
            }
        }

        @Override
        public void terminalProvisioningComplete(OperationResultHolder<ResponseTerminalProvisioning> provisioningHolder) {
            ResponseTerminalProvisioning provResponse = provisioningHolder.builtObject;
            TerminalProvisioningHandler handler = (TerminalProvisioningHandler)this.consumeBlob(provResponse.getOriginalRequestId());
            if (handler == null) {
                this.logger.error("terminalProvisioningComplete : listener not called because blob not available for requestId {}", provResponse.getOriginalRequestId());
            } else {
                handler.handleProvisioning(this.logger, provResponse);
            }
        }

        @Override
        public void transactionComplete(OperationResultHolder<ResponseTransaction> transactionHolder) {
            ResponseTransaction transactionResponse = transactionHolder.builtObject;
            if (transactionResponse != null) {
                TransactionProcessingHandler transactionListener = (TransactionProcessingHandler)this.consumeBlob(transactionResponse.getOriginalRequestId());
                if (transactionListener == null) {
                    this.logger.error("transactionComplete : listener not called because blob not available for requestId {}", transactionResponse.getOriginalRequestId());
                } else {
                    transactionListener.handleTransaction(this.logger, transactionResponse);
                }
            }

        }

        @Override
        public void transactionSearchComplete(OperationResultHolder<ResponseTransactionSearch> searchHolder) {
            ResponseTransactionSearch responseSearch = searchHolder.builtObject;
            if (responseSearch != null) {
                TransactionSearchHandler transactionListener = (TransactionSearchHandler)this.consumeBlob(responseSearch.getOriginalRequestId());
                if (transactionListener == null) {
                    this.logger.error("transactionSearchComplete : listener not called because blob not available for requestId {}", responseSearch.getOriginalRequestId());
                } else {
                    transactionListener.handleSearch(this.logger, responseSearch);
                }
            }

        }

        @Override
        public void transactionSignatureComplete(OperationResultHolder<ResponseTransactionSignature> signatureHolder) {
            ResponseTransactionSignature signatureResponse = signatureHolder.builtObject;
            if (signatureResponse != null) {
                TransactionSignatureHandler utilityListener = (TransactionSignatureHandler)this.consumeBlob(signatureResponse.getOriginalRequestId());
                if (utilityListener == null) {
                    this.logger.error("transactionSignatureComplete : listener not called because blob not available for requestId {}", signatureResponse.getOriginalRequestId());
                } else {
                    utilityListener.handleSignature(this.logger, signatureResponse);
                }
            }

        }

        @Override
        public void cardVerificationComplete(OperationResultHolder<ResponseCardVerification> cardVerificationHolder) {
            ResponseCardVerification cardVerificationResponse = cardVerificationHolder.builtObject;
            if (cardVerificationResponse != null) {
                CardVerificationCallback cardVerificationListener = (CardVerificationCallback)this.consumeBlob(cardVerificationResponse.getOriginalRequestId());
                if (cardVerificationListener == null) {
                    this.logger.error("cardVerificationComplete : listener not called because blob not available for requestId {}", cardVerificationResponse.getOriginalRequestId());
                } else {
                    cardVerificationListener.handleCardVerification(this.logger, cardVerificationResponse);
                }
            }

        }
    }

    /**
     * Forwards log output of the native host module to the commerce logger.
     */
    static class LogCallbackForwarder implements HostModuleManager.ILogCallback {
        /**
         * Fixed at construction; it does not follow later logger swaps on the account.
         */
        CommerceLogger logger;

        LogCallbackForwarder(CommerceLogger logger) {
            this.logger = logger;
        }

        @Override
        public void log(HostModuleManager.ILogCallback.LogMessageDetails details) {
            StringBuilder sb = new StringBuilder("[Native Code] ");
            sb.append(details.getTimestampStr());
            sb.append(" [Thread-");
            sb.append(details.getThreadId());
            sb.append("] ");
            sb.append(details.getLogStatement());
            if (!ECLStringUtil.isNullOrEmpty(details.getOptionalLocation(), true)) {
                sb.append(" ");
                sb.append(details.getOptionalLocation());
            }

            String msg = sb.toString();
            HostModuleManager.LogLevel level = details.getLogLevel();
            if (level != null) {
                switch(level) {
                    case LOG_LEVEL_DEBUG:
                        this.logger.debugLongString(msg);
                        return;
                    case LOG_LEVEL_ERROR:
                        this.logger.error(msg);
                        return;
                    case LOG_LEVEL_FATAL:
                        this.logger.error(msg);
                        return;
                    case LOG_LEVEL_INFO:
                        this.logger.info(msg);
                        return;
                    case LOG_LEVEL_VERBOSE:
                        this.logger.trace(msg);
                        return;
                    case LOG_LEVEL_WARNING:
                        this.logger.warn(msg);
                        return;
                }
            }

            this.logUnknownLevel(level, msg);
        }

        /**
         * The message is logged twice: once inside the error line that names the level, and once
         * on its own at info.
         */
        private void logUnknownLevel(HostModuleManager.LogLevel level, String msg) {
            this.logger.error("Unknown log level: {}. Log message: {}", level, msg);
            this.logger.info(msg);
        }
    }

    /**
     * Keeps the native host module log level in line with the commerce log level.
     */
    static class LogLevelObserver implements Observer {
        private final HostModuleManager manager;

        /**
         * Applying the current level in the constructor keeps the native side in line before any
         * change event arrives.
         */
        LogLevelObserver(HostModuleManager manager) {
            this.manager = manager;
            this.logLevelChanged(ECLCommerceLoggerConfiguration.getInstance().getLogLevel());
        }

        @Override
        public void logLevelChanged(ECLCommerceLogLevel newLogLevel) {
            // INFO is the fallback, so commerce INFO and any level not listed below map to the
            // native info level.
            HostModuleManager.LogLevel level = LogLevel.LOG_LEVEL_INFO;
            switch(newLogLevel) {
                case ERROR:
                    level = LogLevel.LOG_LEVEL_ERROR;
                    break;
                case DEBUG:
                    level = LogLevel.LOG_LEVEL_DEBUG;
                    break;
                case TRACE:
                    level = LogLevel.LOG_LEVEL_VERBOSE;
                    break;
                case WARN:
                    level = LogLevel.LOG_LEVEL_WARNING;
                    break;
            }

            this.manager.setLogLevel(level);
        }
    }

    /**
     * Adapts the payload listener callbacks for account information into this account's success
     * and failure notices, and stamps credential hashes onto the terminal configuration.
     */
    private static class AccountInfoListener extends PayloadListenerAdapter {
        private final UnifiedGatewayAccountSPP account;
        private final DataDigest credentials;

        protected AccountInfoListener(UnifiedGatewayAccountSPP account, DataDigest credentials) {
            this.account = account;
            this.credentials = credentials;
        }

        @Override
        public void completedWithPayloadReturned(boolean success, ECLTransactionProgress progressCode, ECCError errorCode, Object payload) {
            // Any completion that carries a payload goes to onInfoRetrieved; the payload must be a
            // ResponseAccountInformation.
            this.onInfoRetrieved(success, progressCode, errorCode, (ResponseAccountInformation)payload);
        }

        @Override
        public void completed(boolean success, ECLTransactionProgress progressCode, ECCError errorCode) {
            // A completion without a payload counts as failure; errorCode is dereferenced, so it
            // must be non-null here.
            this.account.logger.error("account info retrieval failed: {}", errorCode.getDebugDescription());
            this.account.accountInformationRetrievalDidFail(this.account, errorCode);
        }

        public void onInfoRetrieved(boolean success, ECLTransactionProgress progressCode, ECCError errorCode, ResponseAccountInformation response) {
            this.account.logger.info("account info retrieval: success");
            ECLTerminalConfiguration terminalConfiguration = response.getEclTerminalConfiguration();
            // Both hashes are set only when the response has a configuration and the request
            // carried credentials; otherwise the configuration is passed on as it is.
            if (terminalConfiguration != null && this.credentials != null) {
                terminalConfiguration.setAllCredentialsHash(this.credentials.defaultDigestKey());
                terminalConfiguration.setAccountCredentialsHash(this.credentials.defaultDigest());
            }

            // The configuration, possibly null, is stored before success is reported, so success
            // listeners already see it.
            this.account.setTerminalConfigurationFromServer(terminalConfiguration);
            this.account.accountInformationRetrievalDidSucceed(this.account, response.getEclAccountInformation());
        }
    }
}
