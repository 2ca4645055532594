/*
 * Implements an account for a payment gateway reached over HTTP with JSON. The constructor builds
 * the transports, the card transaction processor, the transaction search handler and the receipt
 * processor, and can register card reader and printer providers. Account information comes from
 * two chained GET requests: terminal info, then processor account. Each result is written into the
 * shared accountInformation and terminalConfiguration fields. retrievalInProgress stops retrieval
 * chains from overlapping, and the nested listener class clears it. Terminal provisioning POSTs
 * the integrator credentials and then fetches sub accounts page by page. EMV key updates fetch
 * keys page by page and pass the collected list to the card reader.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLSessionKeyType;
import com.fenterio.commerce.datatype.ECLSignatureOption;
import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.commerce.datatype.ECLTimeWithTimeZone;
import com.fenterio.commerce.datatype.logging.CommerceLogger;

import nornelin.util.Base64;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The type argument ties BaseAccount's transactionProcessor field to CardTransactionProcessor,
 * which the constructor assigns and retrieveAccountInformationInternal updates.
 */
class UnifiedGatewayAccount
        extends BaseAccount<CardTransactionProcessor>
        implements ECLUnifiedGatewayAccountInterface {


    /**
     * Page size sent with every sub account page request. If the server fills each page, 25 sub
     * accounts take three requests (10, 10 and 5), all appended to one result list.
     */
    private static final int SUB_ACCOUNT_PAGE_SIZE = 10;
    /**
     * Page size for each EMV public key page request. For example, 250 keys would need three
     * requests if the server returns full pages.
     */
    private static final int EMV_KEY_PAGE_SIZE = 100;

    private static final Logger LOG = LoggerFactory.getLogger(UnifiedGatewayAccount.class);
    /**
     * Wraps LOG for this class. It is the logger used until setLogger installs another, and the
     * one restored when setLogger receives null.
     */
    private static final CommerceLogger DEFAULT_COMMERCE_LOGGER = CommerceLogger.getLogger(LOG, UnifiedGatewayAccount.class.getName());

    /**
     * Gives the server type, selected account and terminal ids, processor account id, merchant
     * alias and secret key. The constructor allows it to be null, so the checks below test it
     * before use.
     */
    private final ECLUnifiedGatewayAccountListener listener;
    /**
     * Built once in the constructor. Its anonymous server info reads the selected terminal id from
     * the listener inside getUrl, not when the transport is created.
     */
    private final Transport infoTransport;
    /**
     * Not final so setLogger can replace it. setLogger never stores null, because a null argument
     * falls back to DEFAULT_COMMERCE_LOGGER.
     */
    private CommerceLogger commerceLogger5 = DEFAULT_COMMERCE_LOGGER;
    /**
     * getAndSet(true) in retrieveAccountInformationInternal lets only one retrieval chain run at a
     * time. The nested listener class resets the flag when a chain ends.
     */
    private final AtomicBoolean retrievalInProgress = new AtomicBoolean(false);
    /**
     * Reported to a call rejected because a retrieval is already running. It leaves the flag set.
     */
    private static final ECLCommerceError RETRIEVAL_IN_PROGRESS_ERROR =
            new ECLCommerceError(ECLCommerceError.Codes.ECLAccountRetrievalInProgress);


    /**
     * readersAndPrinters decides whether device providers from the commerce factories are
     * registered. When autoCallback is set and both the queue and the listener exist, the first
     * session and account retrieval runs later on the callback queue, not inside the constructor.
     */
    UnifiedGatewayAccount(final ECLUnifiedGatewayAccountListener listener,
                          final ECLDispatcher callbackQueue,
                          final boolean readersAndPrinters,
                          final boolean autoCallback) {
        super(listener, callbackQueue, readersAndPrinters);

        this.listener = listener;

        ClientHeaderProvider.getHttpHeaders(this, listener);

        // The URL comes from the server type plus the selected terminal id. A null terminal id is
        // passed to terminalUrl as an empty string rather than causing an exception.
        final AccountServerInfo infoServerInfo = new AccountServerInfo(this, this.listener) {
            @Override
            public URL getUrl() throws MalformedURLException {
                final ECCSensitiveDataInterface terminalId = UnifiedGatewayAccount.this.listener.getSelectedTerminalId(UnifiedGatewayAccount.this);
                return GatewayUrls.terminalUrl(
                    UnifiedGatewayAccount.this.listener.getServerType(),
                    terminalId != null ? terminalId.getData() : "");
            }
        };

        // Base64 is null when no commerce factories are installed. The transports are still built
        // with it, and checkOperationPrerequisites rejects later operations while it is missing.
        Base64 base64 = ECLCommerce.commerceFactories != null ?
                ECLCommerce.commerceFactories.getBase64() :
                null;

        infoTransport = new Transport(
            infoServerInfo,
            base64,
            OkHttpClientFactory.RequestType.GET,
            OkHttpClientFactory.PayloadType.JSON);

        // This one server info instance backs both the transaction processor transport and the
        // history search transport, so both resolve the same transactions URL.
        final AccountServerInfo transactionServerInfo = new AccountServerInfo(this, this.listener) {
            @Override
            public URL getUrl() throws MalformedURLException {
                return GatewayUrls.transactionsUrl(UnifiedGatewayAccount.this.listener.getServerType());
            }
        };
        // The account and terminal ids passed here are the values at construction time.
        // retrieveAccountInformationInternal refreshes them through setSensitiveData before each
        // retrieval.
        transactionProcessor = new CardTransactionProcessor(
            this,
            callbackQueue,
            new Transport(transactionServerInfo, base64, OkHttpClientFactory.PayloadType.JSON),
            cardReaders,
            listener != null ? listener.getSelectedAccountId(this) : null,
            listener != null ? listener.getSelectedTerminalId(this) : null);
        // Uses the same transactions URL as the processor but as a GET request. The processor's
        // transport is built without a request type.
        historian = new TransactionSearchRequestHandler(
            callbackQueue,
            new Transport(
                transactionServerInfo,
                ECLCommerce.commerceFactories != null ? ECLCommerce.commerceFactories.getBase64() : null,
                OkHttpClientFactory.RequestType.GET,
                OkHttpClientFactory.PayloadType.JSON));
        receiptProcessor = new UnifiedGatewayReceiptProcessor(callbackQueue, this, listener);

        // Device providers come only from the commerce factories. A missing factory set, or a null
        // provider set, skips that device kind.
        if (readersAndPrinters) {
            Set<DeviceProvider<ECLCardReaderInterface>> cardReaderProviders = ECLCommerce.commerceFactories != null ?
                    ECLCommerce.commerceFactories.getCardReaders() :
                    null;
            if (cardReaderProviders != null) {
                // This account and accountListener are registered with the bridge maintenance
                // singleton only when card reader providers exist.
                BridgeMaintenanceSystemManager.getInstance().setAccountInterface(this).setAccountListener(accountListener);
                // Fetched once before the loop, so every card reader provider receives the same
                // terminal configuration reference.
                final ECLTerminalConfiguration terminalConfiguration = getTerminalConfiguration();
                for (DeviceProvider<ECLCardReaderInterface> provider : cardReaderProviders) {
                    commerceLogger5.info("creatingDevices add card reader {}", provider);
                    provider.setTerminalConfiguration(terminalConfiguration);
                    provider.setBridgeMaintenanceSystem(BmsManager.getInstance());
                    cardReaders.addProvider(provider);
                }
            }

            final Set<DeviceProvider<ECLPrinterInterface>> printerProviders = ECLCommerce.commerceFactories != null ?
                    ECLCommerce.commerceFactories.getPrinters() :
                    null;

            if (printerProviders != null) {
                for (DeviceProvider<ECLPrinterInterface> printerProvider : printerProviders) {
                    commerceLogger5.info("creatingDevices add printer {}", printerProvider);
                    printers.addProvider(printerProvider);
                }
            }
        }

        // The posted runnable fetches session info, signals initialization, and then starts a
        // retrieval without checkOperationPrerequisites. Its result goes to the listener field if
        // that listener implements ECLAccountInformationRetrievalListener, because the wrapper has
        // no validation or retrieval listener.
        if (autoCallback && callbackQueue != null && this.listener != null) {
            callbackQueue.postRunnable(() -> {
                UnifiedGatewayAccount.this.getSessionInfo();
                UnifiedGatewayAccount.this.completeInitialization();
                final ECLGeneralOperationWithReturnPayloadListener<ECLAccountInformation> progressListener =
                        new GeneralOperationWithReturnPayloadListenerImplForExternalListeners(this, null, null);
                UnifiedGatewayAccount.this.retrieveAccountInformationInternal(progressListener);
            });
        }
    }

    /**
     * accountListener may be null, and in that case initialization is only logged.
     */
    @Override
    protected void completeInitialization() {
        commerceLogger5.info("accountDidInitialize");
        if (accountListener != null) {
            accountListener.accountDidInitialize(this);
        }
    }

    /**
     * The wrapper routes success to accountDidValidate and failure to accountDidFailToValidate.
     * Unlike prvRetrieveAccountInformation, this callback is not wrapped in a queue dispatcher.
     * Prerequisite failures are reported with the ACCOUNT_VALIDATION_COMPLETED stage.
     */
    @Override
    void runAccountValidation(final ECLAccountValidationListener accountValidationListener, final DataDigest dataDigest) {
        commerceLogger5.info("prvValidateAccount");
        final ECLGeneralOperationWithReturnPayloadListener<ECLAccountInformation> callback =
                new GeneralOperationWithReturnPayloadListenerImplForExternalListeners(
                        this,
                        accountValidationListener,
                        null);
        if (!checkOperationPrerequisites(callback, ECLTransactionProgress.ACCOUNT_VALIDATION_COMPLETED, "prvValidateAccount")) {
            return;
        }

        retrieveAccountInformationInternal(callback);
    }

    /**
     * Keys are namespaced with the prefix "UG" on top of the account listener's settings.
     * accountListener must be non-null here, because it is dereferenced without a check.
     */
    @Override
    protected ECLPersistentSettingsInterface getPersistentSettings() {
        return new PrefixedPersistentSettings(accountListener.getPersistentSettings(), "UG");
    }

    /**
     * A null server type counts as production. Only UG_PROD_EU and UG_PROD_NA are the other
     * production values, so any other type returns false.
     */
    @Override
    protected boolean isProductionServer() {
        final ECLServerType serverType = listener.getServerType();
        return serverType == null ||
               serverType == ECLServerType.UG_PROD_EU ||
               serverType == ECLServerType.UG_PROD_NA;
    }

    /**
     * Prerequisite failures go straight to the unwrapped callback. The retrieval itself gets a
     * dispatcher that delivers its outcome through callbackQueue.
     */
    @Override
    protected void prvRetrieveAccountInformation(final ECLAccountInformationRetrievalListener listener,
                                                 final boolean refreshTerminal,
                                                 final DataDigest dataDigest) {
        commerceLogger5.info("prvRetrieveAccountInformation");

        final ECLGeneralOperationWithReturnPayloadListener<ECLAccountInformation> callback =
                new GeneralOperationWithReturnPayloadListenerImplForExternalListeners(this, null, listener);
        if (!checkOperationPrerequisites(callback, ECLTransactionProgress.ACCOUNT_RETRIEVAL_COMPLETED, "prvRetrieveAccountInformation")) {
            return;
        }

        retrieveAccountInformationInternal(new GeneralOperationWithReturnPayloadListenerDispatcher(callback, callbackQueue));
    }

    /**
     * The production flag is applied before the new retrieval starts. There is no prerequisite
     * check here. If a retrieval is already running, this call fails at once with
     * RETRIEVAL_IN_PROGRESS_ERROR, delivered to the validation listener through the dispatcher.
     */
    @Override
    public void propertiesDidChange(final ECLAccountValidationListener accountValidationListener) {
        commerceLogger5.trace("propertiesDidChange");

        final GeneralOperationWithReturnPayloadListenerDispatcher callback =
            new GeneralOperationWithReturnPayloadListenerDispatcher<>(
                new GeneralOperationWithReturnPayloadListenerImplForExternalListeners(this, accountValidationListener, null),
                callbackQueue);

        applyProductionServerFlag();

        retrieveAccountInformationInternal(callback);
    }

    /**
     * Credentials come from the account listener, so this setter only reports
     * ECLOperationNotSupported. Nothing is reported when setCredentialListener is null.
     */
    @Override
    public void setCredential(ECLAccountCredential credential, ECLSetCredentialListener setCredentialListener) {
        commerceLogger5.error("setCredential not supported");
        if (setCredentialListener != null) {
            setCredentialListener.credentialDidFailToSet(this, new ECLCommerceError(ECLCommerceError.Codes.ECLOperationNotSupported));
        }
    }

    /**
     * Checks the listener, server type, callback queue and inputs first, then POSTs the integrator
     * credentials. After that it fetches the sub accounts of the returned processor account.
     * Success carries the four returned values and the sub account list.
     */
    @Override
    public void provisionTerminal(
            final Map<ECLCommerceAttributeName, byte[]> commerceAttributeNameMap,
            final ECLGeneralOperationWithReturnPayloadListener<ECLTerminalProvisioningResult> callback) {

        commerceLogger5.info("provisioning terminal");

        // The server type is required because deviceCredentialSetsUrl and the later sub account
        // URLs are built from it.
        if (listener == null || listener.getServerType() == null) {
            commerceLogger5.error("provisioning terminal - no account listener");
            if (callback != null) {
                callback.completed(false, ECLTransactionProgress.TERMINAL_PROVISIONING_COMPLETED, new ECLCommerceError(ECLCommerceError.Codes.ECLTerminalProvisioningInvalidInputParameters));
            }
            return;
        }

        // The queue is needed for the dispatcher created below, which delivers the later outcomes.
        if (callbackQueue == null) {
            commerceLogger5.error("provisioning terminal - no callback queue");
            if (callback != null) {
                callback.completed(false, ECLTransactionProgress.TERMINAL_PROVISIONING_COMPLETED, new ECLCommerceError(ECLCommerceError.Codes.ECLTerminalProvisioningInvalidInputParameters));
            }
            return;
        }

        // Both attributes must be present with at least one byte. A null or empty map fails the
        // same way as a single missing attribute, with
        // ECLTerminalProvisioningInvalidInputParameters.
        if (commerceAttributeNameMap == null || commerceAttributeNameMap.isEmpty() ||
                commerceAttributeNameMap.get(ECLCommerceAttributeName.UG_INTEGRATOR_ID) == null ||
                commerceAttributeNameMap.get(ECLCommerceAttributeName.UG_INTEGRATOR_ID).length == 0 ||
                commerceAttributeNameMap.get(ECLCommerceAttributeName.UG_TERMINAL_PROVISIONING_CODE) == null ||
                commerceAttributeNameMap.get(ECLCommerceAttributeName.UG_TERMINAL_PROVISIONING_CODE).length == 0) {

            commerceLogger5.error("provisioning terminal - input parameters are invalid");
            if (callback != null) {
                callback.completed(false, ECLTransactionProgress.TERMINAL_PROVISIONING_COMPLETED, new ECLCommerceError(ECLCommerceError.Codes.ECLTerminalProvisioningInvalidInputParameters));
            }
            return;
        }

        commerceLogger5.info("provisioning terminal - have valid input parameters");

        // These byte arrays are captured by the anonymous server info and returned as the
        // request's username and password.
        final byte[] integratorId = commerceAttributeNameMap.get(ECLCommerceAttributeName.UG_INTEGRATOR_ID);
        final byte[] provisioningCode = commerceAttributeNameMap.get(ECLCommerceAttributeName.UG_TERMINAL_PROVISIONING_CODE);

        final AccountServerInfo provisioningServerInfo = new AccountServerInfo(this, this.listener) {
            @Override
            public ECCSensitiveDataInterface getUsername() {
                return new ECCSensitiveData(integratorId);
            }

            @Override
            public ECCSensitiveDataInterface getPassword() {
                return new ECCSensitiveData(provisioningCode);
            }

            @Override
            public URL getUrl() throws MalformedURLException {
                return GatewayUrls.deviceCredentialSetsUrl(UnifiedGatewayAccount.this.listener.getServerType());
            }
        };
        // This transport is created per call as a POST. Unlike infoTransport, it is not kept on
        // the account.
        final Transport provisioningTransport = new Transport(
                provisioningServerInfo,
                ECLCommerce.commerceFactories != null ? ECLCommerce.commerceFactories.getBase64() : null,
                OkHttpClientFactory.RequestType.POST,
                OkHttpClientFactory.PayloadType.JSON);
        // After a successful exchange the request object holds the parsed response, which is why
        // the completion handler reads it from request.
        final TerminalProvisioningRequest request = new TerminalProvisioningRequest();
        // Transport failures handled by TransactionListenerAdapter go to the raw callback. The
        // outcomes reported inside transactionDidComplete go through this dispatcher on
        // callbackQueue.
        final GeneralOperationWithReturnPayloadListenerDispatcher dispatcher =
                new GeneralOperationWithReturnPayloadListenerDispatcher<>(callback, callbackQueue);

        provisioningTransport.issueRequest(request, new TerminalProvisioningTransportReceiver(
                new TransactionListenerAdapter(
                        callback,
                        commerceLogger5,
                        "terminal provisioning failed",
                        ECLTransactionProgress.TERMINAL_PROVISIONING_COMPLETED) {

                    @Override
                    public void transactionDidComplete(
                            ECLTransactionInterface transaction,
                            ECLTenderInterface tender,
                            ECLTransactionOutcome outcome) {

                        final TerminalProvisioningData data = request.getTransactionResponse();
                        final String merchantAlias = data.getMerchantAlias();
                        final String secretKey = data.getSecretKey();
                        final String accountInformationID = data.getProcessorAccountId();
                        final String terminalID = data.getTerminalId();

                        // All four values are required because each is returned in the
                        // provisioning result and two serve as the sub account credentials. Any
                        // null or empty one ends provisioning with ECLTransactionResponseBad.
                        if (!ECLStringUtil.isNullOrEmpty(merchantAlias, true) && !ECLStringUtil.isNullOrEmpty(secretKey, true) &&
                                !ECLStringUtil.isNullOrEmpty(terminalID, true) && !ECLStringUtil.isNullOrEmpty(accountInformationID, true)) {
                            logger.info("the response has all the attributes");
                        } else {
                            logger.error("the response does not have all the attributes");
                            if (callback != null) {
                                dispatcher.completed(false, ECLTransactionProgress.TERMINAL_PROVISIONING_COMPLETED, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionResponseBad));
                            }
                            return;
                        }

                        // The returned merchant alias and secret key become the sub account
                        // credentials. The processor account id is trimmed because
                        // startSubAccountRetrieval appends it to the URL path.
                        startSubAccountRetrieval(accountInformationID.trim(), new ECCSensitiveData(merchantAlias), new ECCSensitiveData(secretKey), new ECLGeneralOperationWithReturnPayloadListener<List<ECLSubAccountInfo>>() {
                            // Reports provisioning success with the four values and the sub
                            // account list received, whatever the success flag says.
                            public void onSubAccountsRetrieved(boolean success, ECLTransactionProgress progress, ECCError error, List<ECLSubAccountInfo> subAccounts) {
                                logger.info("completed to retrieve sub accounts");
                                if (callback != null) {
                                    dispatcher.completedWithPayloadReturned(true, ECLTransactionProgress.TERMINAL_PROVISIONING_COMPLETED, null,
                                            buildProvisioningResult(merchantAlias, secretKey, accountInformationID, terminalID, subAccounts));
                                }
                            }

                            @Override
                            public void completedWithPayloadReturned(boolean success, ECLTransactionProgress progress, ECCError error, List<ECLSubAccountInfo> payload) {
                                onSubAccountsRetrieved(success, progress, error, payload);
                            }

                            // Forwards the start of sub account retrieval to the caller as
                            // SUB_ACCOUNT_RETRIEVAL_STARTED progress.
                            @Override
                            public void started(ECLTransactionProgress progress) {
                                logger.info("started to retrieve sub accounts");
                                if (callback != null) {
                                    dispatcher.progress(ECLTransactionProgress.SUB_ACCOUNT_RETRIEVAL_STARTED);
                                }
                            }

                            @Override
                            public void completed(boolean success, ECLTransactionProgress progress, ECCError error) {
                                logger.info("completed to retrieve sub accounts but no account available");
                                if (callback != null) {
                                    dispatcher.completed(false, ECLTransactionProgress.TERMINAL_PROVISIONING_COMPLETED, error);
                                }
                            }

                            @Override
                            public void progress(ECLTransactionProgress progress) {
                            }
                        });
                    }
                }),
                ClientHeaderProvider.getHttpHeaders(null, null));
    }

    /**
     * Each string is encoded as UTF-8 bytes under its attribute name. The map is an anonymous
     * HashMap subclass filled by an instance initializer.
     */
    @NotNull
    private ECLTerminalProvisioningResult buildProvisioningResult(final String merchantAlias, final String secretKey, final String accountInformationID, final String terminalID, final List<ECLSubAccountInfo> subAccounts) {
        return new ECLTerminalProvisioningResult(
                new HashMap<ECLCommerceAttributeName, byte[]>() {{
                    put(ECLCommerceAttributeName.UG_MERCHANT_ALIAS, merchantAlias.getBytes(StandardCharsets.UTF_8));
                    put(ECLCommerceAttributeName.UG_MERCHANT_SECRET_KEY, secretKey.getBytes(StandardCharsets.UTF_8));
                    put(ECLCommerceAttributeName.UG_PROCESSOR_ACCOUNT, accountInformationID.getBytes(StandardCharsets.UTF_8));
                    put(ECLCommerceAttributeName.UG_TERMINAL_ID, terminalID.getBytes(StandardCharsets.UTF_8));
                }},
                subAccounts);
    }

    /**
     * The prerequisite check has already confirmed that the listener field and all four credential
     * fields are non-null with non-empty raw bytes. The dereferences below rely on that.
     */
    @Override
    public void retrieveSubAccounts(ECLGeneralOperationWithReturnPayloadListener<List<ECLSubAccountInfo>> listener) {
        commerceLogger5.info("retrieveSubAccounts");

        if (!checkOperationPrerequisites(listener, ECLTransactionProgress.SUB_ACCOUNT_RETRIEVAL_COMPLETED, "retrieveSubAccounts")) {
            return;
        }

        final String accountInformationID = this.listener.getProcessorAccountId(this).getData().trim();
        final ECCSensitiveDataInterface alias = this.listener.getMerchantAlias(this);
        final ECCSensitiveDataInterface secretKey = this.listener.getMerchantSecretKey(this);

        // A null caller listener gives a null dispatcher. startSubAccountRetrieval and the page
        // handler test for null before every notification.
        final GeneralOperationWithReturnPayloadListenerDispatcher dispatcher =
                listener != null
                    ? new GeneralOperationWithReturnPayloadListenerDispatcher(listener, callbackQueue)
                    : null;

        startSubAccountRetrieval(accountInformationID, alias, secretKey, dispatcher);
    }

    /**
     * Merges the merchant response into the accountInformation that applyTerminalInfo has just
     * created, so the terminal attributes are kept. The address fields change only when the
     * response has an address. A null response leaves everything unchanged.
     */
    private void applyAccountInfo(final MerchantInfoResponse response) {
        if (response != null) {
            if (accountInformation == null) {
                accountInformation = new ECLAccountInformation();
            }

            accountInformation.setCurrencyCode(response.getCurrencyCode());
            accountInformation.setMarketSegment(response.getAccountMarketSegment());
            accountInformation.setName(response.getTradeName());

            final PostalAddress address = response.getBusinessAddress();
            if (address != null) {
                accountInformation.setAddress1(address.getStreet1());
                accountInformation.setCity(address.getCity());
                accountInformation.setStateProvince(address.getRegion());
                accountInformation.setPostalCode(address.getPostalCode());
            }

            if (terminalConfiguration == null) {
                terminalConfiguration = new ECLTerminalConfiguration();
            }

            terminalConfiguration.setCurrencyCode(response.getCurrencyCode());
            // The country is fixed to US whatever the response says, while the currency code comes
            // from the response.
            terminalConfiguration.setCountryCode(ECLCountryCode.US);
            terminalConfiguration.setSurchargePreference(response.getSurchargePreference());
            accountInformation.setSurchargePreference(response.getSurchargePreference());

            // The terminal configuration is handed to the base class here. The postal code flags
            // below are then changed on the same object.
            setTerminalConfigurationFromServer(terminalConfiguration);

            TransactionFieldPolicyHolder fieldPolicyHolder = response.getFieldPolicies();
            // The field policies can only switch the postal code requirement off. For example,
            // DO_NOT_PROMPT for key-entered card-present sales clears only the card-present flag,
            // and other values leave both flags as they were.
            if (fieldPolicyHolder != null && fieldPolicyHolder.getTransactionFieldPolicyObject() != null) {
                FieldPolicies fieldPolicies = fieldPolicyHolder.getTransactionFieldPolicyObject().getCardBillToPostalCode();
                if (fieldPolicies != null) {
                    if (fieldPolicies.getWhenTypeIsSaleAndAccountEntryModeIsKeyEnteredAndIsCardPresentIsTruePolicy() == UnifiedGatewayEnumFieldPolicy.DO_NOT_PROMPT) {
                        terminalConfiguration.setRequirePostalCodeForManualKeyCardPresentTransaction(false);
                    }
                    if (fieldPolicies.getWhenTypeIsSaleAndAccountEntryModeIsKeyEnteredAndIsCardPresentIsFalsePolicy() == UnifiedGatewayEnumFieldPolicy.DO_NOT_PROMPT) {
                        terminalConfiguration.setRequirePostalCodeForManualKeyCardNotPresentTransaction(false);
                    }
                }
            }
        }
    }

    /**
     * Replaces accountInformation with a new object, so values from an earlier retrieval are
     * dropped. It also replaces terminalConfiguration with one whose signature option is OPTIONAL.
     * terminalInfo must be non-null.
     */
    private void applyTerminalInfo(final TerminalInfo terminalInfo) {
        final ECLAccountInformation acc = new ECLAccountInformation();
        acc.addCustomizedAttribute(ECLCommerceAttributeName.UG_TERMINAL_ID, terminalInfo.getId());
        acc.addCustomizedAttribute(ECLCommerceAttributeName.UG_MERCHANT_ALIAS, terminalInfo.getMerchant());
        acc.addCustomizedAttribute(ECLCommerceAttributeName.UG_PROCESSOR_ACCOUNT, terminalInfo.getProcessorAccount());
        acc.addCustomizedAttribute(ECLCommerceAttributeName.UG_HOST_LAST_EMV_KEY_UPDATE_TIME, terminalInfo.getHostLastUpdatedEmvKeysAt());
        accountInformation = acc;

        terminalConfiguration = new ECLTerminalConfiguration();
        terminalConfiguration.setTerminalSignatureOption(ECLSignatureOption.OPTIONAL);
    }

    /**
     * Runs the two-step chain: terminal info, then processor account. listener must be non-null,
     * because it is called on every path. The flag stays set until one of the completion listeners
     * built in this class resets it.
     */
    private void retrieveAccountInformationInternal(final ECLGeneralOperationWithReturnPayloadListener<ECLAccountInformation> listener) {
        commerceLogger5.debug("retrieveAccountInfoInternal starts");

        // getAndSet is atomic, so if two calls race only one sees false and proceeds. The other is
        // rejected with the shared error, which leaves the flag set for the running chain.
        if (retrievalInProgress.getAndSet(true)) {
            commerceLogger5.error("retrieveAccountInformationInternal account information is being retrieved");
            listener.completed(false, ECLTransactionProgress.ACCOUNT_RETRIEVAL_COMPLETED,
                RETRIEVAL_IN_PROGRESS_ERROR);
            return;
        }

        try {
            // The ids from the listener are copied into the transaction processor before each
            // retrieval, so later transactions use the current selection.
            transactionProcessor.setSensitiveData(this.listener.getSelectedAccountId(this), this.listener.getSelectedTerminalId(this));

            final TerminalInfoRequest request = new TerminalInfoRequest();

            // A false return means the request was not sent. That is reported as
            // ECLAccountRetrievalFailToSendRequest, which also ends the chain.
            if (!infoTransport.issueRequest(request,
                new TerminalProvisioningTransportReceiver(
                    new TransactionListenerAdapter(listener, commerceLogger5, "terminal info retrieval failed",
                        ECLTransactionProgress.ACCOUNT_RETRIEVAL_COMPLETED) {
                        @Override
                        public void transactionDidComplete(ECLTransactionInterface transaction,
                                                           ECLTenderInterface tender,
                                                           ECLTransactionOutcome outcome) {
                            // The terminal info is applied first because applyAccountInfo merges
                            // into the object it creates. The flag stays set across the second
                            // request.
                            applyTerminalInfo(request.getTransactionResponse());
                            retrieveProcessorAccount(listener);
                        }
                    }),
                ClientHeaderProvider.getHttpHeaders(null, null))) {
                listener.completed(false, ECLTransactionProgress.ACCOUNT_RETRIEVAL_COMPLETED,
                    new ECLCommerceError(ECLCommerceError.Codes.ECLAccountRetrievalFailToSendRequest));
            }
        } catch (Exception e) {
            listener.completed(false, ECLTransactionProgress.ACCOUNT_RETRIEVAL_COMPLETED,
                new ECLCommerceError(ECLCommerceError.Codes.ECLAccountRetrievalUnknownException));
        }
    }

    /**
     * The second step of the account retrieval. The processor account id is read from the listener
     * inside getUrl, and a null id there throws from getUrl.
     */
    protected void retrieveProcessorAccount(final ECLGeneralOperationWithReturnPayloadListener<ECLAccountInformation> listener) {
        final AccountServerInfo accountServerInfo = new AccountServerInfo(this, this.listener) {
            @Override
            public URL getUrl() throws MalformedURLException {
                final ECCSensitiveDataInterface processorAccount = UnifiedGatewayAccount.this.listener.getProcessorAccountId(UnifiedGatewayAccount.this);
                return GatewayUrls.processorAccountUrl(
                    UnifiedGatewayAccount.this.listener.getServerType(),
                    processorAccount.getData());
            }
        };

        try {
            // commerceFactories is dereferenced without a null check. A missing factory set throws
            // inside the try and is reported as ECLAccountRetrievalUnknownException.
            final Base64 base64 = ECLCommerce.commerceFactories.getBase64();

            final Transport commerceFactories =
                new Transport(accountServerInfo, base64, OkHttpClientFactory.RequestType.GET, OkHttpClientFactory.PayloadType.JSON);

            final MerchantInfoRequest request = new MerchantInfoRequest();

            if (!commerceFactories.issueRequest(request,
                new TerminalProvisioningTransportReceiver(
                    new TransactionListenerAdapter(listener, commerceLogger5, "processor account retrieval failed",
                        ECLTransactionProgress.ACCOUNT_RETRIEVAL_COMPLETED) {
                        @Override
                        public void transactionDidComplete(ECLTransactionInterface transaction,
                                                           ECLTenderInterface tender,
                                                           ECLTransactionOutcome outcome) {
                            // The merged accountInformation is returned as the payload. The nested
                            // listener class also stores it back into the field.
                            applyAccountInfo(request.getTransactionResponse());

                            listener.completedWithPayloadReturned(true,
                                ECLTransactionProgress.ACCOUNT_RETRIEVAL_COMPLETED,
                                null,
                                UnifiedGatewayAccount.this.accountInformation);
                        }
                    }),
                ClientHeaderProvider.getHttpHeaders(null, null))) {
                listener.completed(false, ECLTransactionProgress.ACCOUNT_RETRIEVAL_COMPLETED,
                    new ECLCommerceError(ECLCommerceError.Codes.ECLAccountRetrievalFailToSendRequest));
            }
        } catch (Exception e) {
            listener.completed(false, ECLTransactionProgress.ACCOUNT_RETRIEVAL_COMPLETED,
                new ECLCommerceError(ECLCommerceError.Codes.ECLAccountRetrievalUnknownException));
        }
    }

    /**
     * Credentials come from the arguments, not the listener, so provisioning can use values just
     * returned by the server. The first page URL is processorAccountsUrl plus "/" plus the account
     * id; for account "123" that is that base URL followed by "/123".
     */
    private void startSubAccountRetrieval(final String processorAccount, final ECCSensitiveDataInterface alias, final ECCSensitiveDataInterface secretKey, ECLGeneralOperationWithReturnPayloadListener<List<ECLSubAccountInfo>> listener) {

        final AccountServerInfo accountsServerInfo = new AccountServerInfo(this, this.listener) {
            @Override
            public ECCSensitiveDataInterface getUsername() {
                return alias;
            }

            @Override
            public ECCSensitiveDataInterface getPassword() {
                return secretKey;
            }

            @Override
            public URL getUrl() throws MalformedURLException {
                return GatewayUrls.accountsUrl(UnifiedGatewayAccount.this.listener.getServerType());
            }
        };

        // One list is shared by every page request of this retrieval, and each completed page
        // appends to it.
        final List<ECLSubAccountInfo> result = new ArrayList<>();

        final Transport subAccountsTransport =
            new Transport(accountsServerInfo, ECLCommerce.commerceFactories != null ? ECLCommerce.commerceFactories.getBase64() : null, OkHttpClientFactory.RequestType.GET, OkHttpClientFactory.PayloadType.JSON);

        if (listener != null) {
            listener.started(ECLTransactionProgress.SUB_ACCOUNT_RETRIEVAL_STARTED);
        }

        retrieveSubAccountsPage(
                GatewayUrls.processorAccountsUrl(this.listener.getServerType()) + "/" + processorAccount,
                listener, subAccountsTransport, null, result);
    }

    /**
     * A null pageToken requests the first page. Each later page is requested from inside the
     * previous page's completion handler, so pages are fetched one after another, never in
     * parallel.
     */
    private void retrieveSubAccountsPage(final String url,
                                          final ECLGeneralOperationWithReturnPayloadListener<List<ECLSubAccountInfo>> listener,
                                          final Transport subAccountsTransport,
                                          final String pageToken,
                                          final List<ECLSubAccountInfo> result) {
        final SubAccountInfoRetrieval request = new SubAccountInfoRetrieval(
                url,
                SUB_ACCOUNT_PAGE_SIZE,
                pageToken);

        subAccountsTransport.issueRequest(
            request,
            new TransactionTransportReceiver(
                "UnifiedGatewaySubAccountRetrievalTransportReceiver",
                new TransactionListenerAdapter(listener, commerceLogger5, "sub account retrieval failed", ECLTransactionProgress.SUB_ACCOUNT_RETRIEVAL_COMPLETED) {
                    @Override
                    public void transactionDidComplete(
                            final ECLTransactionInterface transaction,
                            final ECLTenderInterface tender,
                            final ECLTransactionOutcome outcome) {
                        final SubAccountInfoResponse response = request.getTransactionResponse();
                        final List<ECLSubAccountInfo> page = request.getCommerceItemList();
                        // A page with no items adds nothing, but its next page token is still
                        // followed.
                        if (page != null) {
                            result.addAll(page);
                        }

                        final String nextPageToken = response.getNextPageToken();
                        // A null or empty token marks the last page, and only then is the
                        // accumulated list delivered.
                        if (ECLStringUtil.isNullOrEmpty(nextPageToken, true)) {
                            logger.info("sub-account retrieval completed");
                            if (listener != null) {
                                listener.completedWithPayloadReturned(true, ECLTransactionProgress.SUB_ACCOUNT_RETRIEVAL_COMPLETED, null, result);
                            }
                            return;
                        }

                        logger.info("there are more sub accounts, run another retrieval");
                        // The same URL, transport and result list are reused, and only the page
                        // token changes.
                        retrieveSubAccountsPage(url, listener, subAccountsTransport, nextPageToken, result);
                    }
                }),
            null, ClientHeaderProvider.getHttpHeaders(null, null),
            request.getQueryParameters());
    }

    /**
     * Only reports ECLOperationNotSupported with a null payload. The requested time is ignored.
     */
    @Override
    public void updateAndRetrieveAutoSettlementTime(
        ECLTimeWithTimeZone newAutoSettlementTime,
        ECLGeneralOperationWithReturnPayloadListener<ECLTimeWithTimeZone> callback
    ) {
        commerceLogger5.error("updateAndRetrieveAutoSettlementTime - not implemented in non-SPP implementation");
        if (callback != null) {
            callback.completedWithPayloadReturned(
                false,
                ECLTransactionProgress.AUTO_SETTLEMENT_TIME_COMPLETED,
                new ECLCommerceError(ECLCommerceError.Codes.ECLOperationNotSupported),
                null);
        }
    }

    /**
     * Session keys are not supported here, so a non-null listener always receives
     * accountRetrieveSessionKeysDidFail with ECLOperationNotSupported.
     */
    @Override
    public void retrieveAccountSessionKeys(EnumSet<ECLSessionKeyType> keyTypes, ECLAccountRetrieveSessionKeysListener accountRetrieveSessionKeysListener) {
        commerceLogger5.error("setCredential not supported");
        if (accountRetrieveSessionKeysListener != null) {
            accountRetrieveSessionKeysListener.accountRetrieveSessionKeysDidFail(this, new ECLCommerceError(ECLCommerceError.Codes.ECLOperationNotSupported));
        }
    }

    /**
     * Null until the first retrieval or the nested listener stores a value.
     */
    @Override
    public ECLAccountInformation getAccountInformation() {
        return accountInformation;
    }

    /**
     * Runs on the callback queue, posted from updateKeys after its checks. It fetches every key
     * page and then hands the list to the card reader.
     */
    private void updateEmvKeys(final ECLCardReaderInterface cardReader, final String hostEmvKeysUpdatedAt) {
        final AccountServerInfo emvKeysServerInfo = new AccountServerInfo(this, this.listener) {
            @Override
            public URL getUrl() throws MalformedURLException {
                final ECCSensitiveDataInterface terminalId = UnifiedGatewayAccount.this.listener.getSelectedTerminalId(UnifiedGatewayAccount.this);
                // The terminal id is read again when the URL is resolved. updateKeys has checked
                // it before posting, but the listener could return a different value by then.
                return GatewayUrls.terminalEmvKeysUrl(
                        UnifiedGatewayAccount.this.listener.getServerType(),
                        terminalId.getData());
            }
        };

        final List<ECLPublicKeyData> result = new ArrayList<>();

        // Turns the paged retrieval outcome into updateKeysListener calls. It is wrapped in a
        // dispatcher below, so these methods run through callbackQueue.
        final ECLGeneralOperationWithReturnPayloadListener<List<ECLPublicKeyData>> keysRetrievalListener = new ECLGeneralOperationWithReturnPayloadListener<List<ECLPublicKeyData>>() {
            @Override
            public void started(ECLTransactionProgress progress) {
                //do nothing
            }

            @Override
            public void completed(boolean success, ECLTransactionProgress progress, ECCError error) {
                if (updateKeysListener != null) {
                    updateKeysListener.updateKeysFailed(error);
                }
            }

            @Override
            public void completedWithPayloadReturned(boolean success, ECLTransactionProgress progress, ECCError error, List<ECLPublicKeyData> payload) {
                onPublicKeysRetrieved(success, progress, error, payload);
            }

            public void onPublicKeysRetrieved(boolean success, ECLTransactionProgress progress, ECCError error, List<ECLPublicKeyData> payload) {
                // Only an empty list counts as failure here; the success flag is not read. The
                // normalized update time is passed to the reader with the keys.
                if (payload.isEmpty()) {
                    commerceLogger5.error("updateKeys - no public key available");
                    if (updateKeysListener != null) {
                        updateKeysListener.updateKeysFailed(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionResponseBad));
                    }
                } else {
                    commerceLogger5.debug("emv key downloaded and will be applied to card reader");
                    // The reader's result is delivered through DispatchingKeysUpdateListener,
                    // which is built with callbackQueue and updateKeysListener.
                    cardReader.updateKeys(new DispatchingKeysUpdateListener(callbackQueue, cardReader, updateKeysListener), payload, hostEmvKeysUpdatedAt);
                }
            }

            @Override
            public void progress(ECLTransactionProgress progress) {
                //do nothing
            }
        };

        final Transport emvKeysTransport =
            new Transport(emvKeysServerInfo, ECLCommerce.commerceFactories.getBase64(), OkHttpClientFactory.RequestType.GET, OkHttpClientFactory.PayloadType.JSON);

        retrieveEmvKeysPage(new GeneralOperationWithReturnPayloadListenerDispatcher(keysRetrievalListener, callbackQueue), emvKeysTransport, null, result);
    }

    /**
     * Works like retrieveSubAccountsPage. A null pageToken starts the chain, every page is
     * appended to one shared list, and the list is delivered once the next page token is null or
     * empty.
     */
    private void retrieveEmvKeysPage(final ECLGeneralOperationWithReturnPayloadListener<List<ECLPublicKeyData>> callback,
                                     final Transport emvKeysTransport,
                                     final String pageToken,
                                     final List<ECLPublicKeyData> result) {
        final PublicKeyItemConverter request = new PublicKeyItemConverter(EMV_KEY_PAGE_SIZE, pageToken);

        emvKeysTransport.issueRequest(
            request,
            new TransactionTransportReceiver(
                "UnifiedGatewayEmvKeyUpdateTransportReceiver",
                new TransactionListenerAdapter(callback, commerceLogger5, "emv key retrieval failed", ECLTransactionProgress.DEVICE_KEYS_UPDATE_COMPLETED) {
                    @Override
                    public void transactionDidComplete(
                        final ECLTransactionInterface transaction,
                        final ECLTenderInterface tender,
                        final ECLTransactionOutcome outcome) {
                        final ExtraChargeLookupResponse response = request.getTransactionResponse();
                        final List<ECLPublicKeyData> page = request.getCommerceItemList();
                        if (page != null) {
                            result.addAll(page);
                        }

                        final String nextPageToken = response.getNextPageToken();
                        // Delivers the full list only after the last page. A failure on a later
                        // page is reported through the adapter with DEVICE_KEYS_UPDATE_COMPLETED
                        // instead.
                        if (ECLStringUtil.isNullOrEmpty(nextPageToken, true)) {
                            logger.info("emv keys retrieval completed");
                            if (callback != null) {
                                callback.completedWithPayloadReturned(true, ECLTransactionProgress.DEVICE_KEYS_UPDATE_COMPLETED, null, result);
                            }
                            return;
                        }

                        logger.info("there are more emv keys, run another retrieval");
                        retrieveEmvKeysPage(callback, emvKeysTransport, nextPageToken, result);
                    }
                }),
            null, ClientHeaderProvider.getHttpHeaders(null, null),
            request.getQueryParameters());
    }

    /**
     * Every validation failure goes to updateKeysListener with
     * ECLEmvKeyUpdateInvalidInputParameters and stops. The download only starts when all checks
     * pass.
     */
    @Override
    public void updateKeys(ECLCardReaderInterface cardReader, String hostEmvKeysUpdatedAt) {
        commerceLogger5.info("updateKeys");

        if (cardReader == null) {
            commerceLogger5.error("updateKeys - cardReader is not defined");
            if (updateKeysListener != null) {
                updateKeysListener.updateKeysFailed(new ECLCommerceError(ECLCommerceError.Codes.ECLEmvKeyUpdateInvalidInputParameters));
            }
            return;
        }

        // The host timestamp is converted before use. A conversion that yields null or an empty
        // string rejects the update.
        final String normalizedHostEmvKeysUpdatedAt = GatewayConverters.convertIsoToMmddyyyy(hostEmvKeysUpdatedAt);
        if (ECLStringUtil.isNullOrEmpty(normalizedHostEmvKeysUpdatedAt, false)) {
            commerceLogger5.error("updateKeys - host emv key update date is invalid");
            if (updateKeysListener != null) {
                updateKeysListener.updateKeysFailed(new ECLCommerceError(ECLCommerceError.Codes.ECLEmvKeyUpdateInvalidInputParameters));
            }
            return;
        }

        if (listener == null) {
            commerceLogger5.error("updateKeys - do not have unifiedGatewayAccountListener");
            if (updateKeysListener != null) {
                updateKeysListener.updateKeysFailed(new ECLCommerceError(ECLCommerceError.Codes.ECLEmvKeyUpdateInvalidInputParameters));
            }
            return;
        }

        final ECCSensitiveDataInterface terminalId = listener.getSelectedTerminalId(this);
        if (terminalId == null) {
            commerceLogger5.error("updateKeys - terminal id is null");
            if (updateKeysListener != null) {
                updateKeysListener.updateKeysFailed(new ECLCommerceError(ECLCommerceError.Codes.ECLEmvKeyUpdateInvalidInputParameters));
            }
            return;
        }

        // A terminal id object whose raw bytes are null or empty is rejected, just like a null
        // one, because it is needed for the key URL.
        final byte[] rawData = terminalId.getDataInRawForm();
        if (rawData == null || rawData.length == 0) {
            commerceLogger5.error("updateKeys - terminal id contents is invalid");
            if (updateKeysListener != null) {
                updateKeysListener.updateKeysFailed(new ECLCommerceError(ECLCommerceError.Codes.ECLEmvKeyUpdateInvalidInputParameters));
            }
            return;
        }

        // updateEmvKeys calls ECLCommerce.commerceFactories.getBase64() without a null check, so
        // both conditions are checked here first.
        if (ECLCommerce.commerceFactories == null) {
            commerceLogger5.error("updateKeys - no commerce factory");
            if (updateKeysListener != null) {
                updateKeysListener.updateKeysFailed(new ECLCommerceError(ECLCommerceError.Codes.ECLEmvKeyUpdateInvalidInputParameters));
            }
            return;
        }

        if (ECLCommerce.commerceFactories.getBase64() == null) {
            commerceLogger5.error("updateKeys - base64 is null");
            if (updateKeysListener != null) {
                updateKeysListener.updateKeysFailed(new ECLCommerceError(ECLCommerceError.Codes.ECLEmvKeyUpdateInvalidInputParameters));
            }
            return;
        }

        final String keysUpdatedAt = normalizedHostEmvKeysUpdatedAt;
        // The download is posted, so updateKeys returns straight away and the request starts from
        // the callback queue.
        callbackQueue.postRunnable(() -> updateEmvKeys(cardReader, keysUpdatedAt));
    }

    @Override
    public ECLAccountCredential getCredential() {
        // Credentials come from the account listener, so this account always returns null here.
        return null;
    }

    @Override
    public List<String> getSupportedCredentialAttributes() {
        // Always null for this account.
        return null;
    }

    @Override
    protected ECLPaymentGatewayType getPaymentGatewayType() {
        return ECLPaymentGatewayType.UnifiedGateway;
    }

    @Override
    ECLCurrencyCode getCurrency() {
        // Always USD, even when a retrieval has stored a different currency code in
        // accountInformation.
        return ECLCurrencyCode.USD;
    }

    protected void setLogger(final CommerceLogger commerceLogger) {
        // A null logger restores the class default instead of leaving commerceLogger5 null.
        commerceLogger5 = commerceLogger != null ? commerceLogger : DEFAULT_COMMERCE_LOGGER;
    }

    /**
     * The checks run in a fixed order, and the first failure reports once and returns false. For
     * example, with an empty merchant alias, processAccount passes, userId fails, and password and
     * terminalId are not evaluated because of short-circuiting.
     */
    private boolean checkAccountListener(
            final ECLGeneralOperationWithReturnPayloadListener<?> callback,
            final ECLTransactionProgress stage,
            final String operation) {
        if (listener == null) {
            commerceLogger5.error("{} - does not have account listener", operation);
            if (callback != null) {
                callback.completed(false, stage, new ECLCommerceError(ECLCommerceError.Codes.ECLAccountListenerNotAvailable));
            }
            return false;
        }

        if (listener.getServerType() == null) {
            commerceLogger5.error("{} - does not have sever type", operation);
            if (callback != null) {
                callback.completed(false, stage, new ECLCommerceError(ECLCommerceError.Codes.ECLAccountListenerServerTypeNotProvided));
            }
            return false;
        }

        final ECCSensitiveDataInterface accountId = listener.getProcessorAccountId(this);
        final ECCSensitiveDataInterface userId = listener.getMerchantAlias(this);
        final ECCSensitiveDataInterface password = listener.getMerchantSecretKey(this);
        final ECCSensitiveDataInterface terminalId = listener.getSelectedTerminalId(this);

        return checkCredentialField(callback, accountId, stage, operation, "processAccount") &&
               checkCredentialField(callback, userId, stage, operation, "userId") &&
               checkCredentialField(callback, password, stage, operation, "password") &&
               checkCredentialField(callback, terminalId, stage, operation, "terminalId");
    }

    /**
     * A field passes only when it is non-null and its raw bytes are non-null and non-empty. Both
     * failures give ECLAccountListenerInvalidParameter at the caller's stage.
     */
    private <T> boolean checkCredentialField(
            final ECLGeneralOperationWithReturnPayloadListener<T> callback,
            final ECCSensitiveDataInterface field,
            final ECLTransactionProgress stage,
            final String operation,
            final String fieldName) {
        if (field == null) {
            commerceLogger5.error("{} - invalid parameter {} is null", operation, fieldName);
            if (callback != null) {
                callback.completed(false, stage, new ECLCommerceError(ECLCommerceError.Codes.ECLAccountListenerInvalidParameter));
            }
            return false;
        }

        final byte[] rawData = field.getDataInRawForm();
        if (rawData == null || rawData.length == 0) {
            commerceLogger5.error("{} - invalid parameter {} does not have valid contents", operation, fieldName);
            if (callback != null) {
                callback.completed(false, stage, new ECLCommerceError(ECLCommerceError.Codes.ECLAccountListenerInvalidParameter));
            }
            return false;
        }

        return true;
    }

    /**
     * Extends the listener and credential checks with the callback queue, commerce factories and
     * Base64 implementation, each with its own error code. On failure a non-null callback receives
     * completed exactly once; on success nothing is reported.
     */
    private <T> boolean checkOperationPrerequisites(
            final ECLGeneralOperationWithReturnPayloadListener<T> callback,
            final ECLTransactionProgress stage,
            final String operation) {
        if (!checkAccountListener(callback, stage, operation)) {
            return false;
        }

        if (callbackQueue == null) {
            commerceLogger5.error("{} - no callback queue", operation);
            if (callback != null) {
                callback.completed(false, stage, new ECLCommerceError(ECLCommerceError.Codes.ECLCommerceSdkInitializationMissingCallbackQueue));
            }
            return false;
        }

        if (ECLCommerce.commerceFactories == null) {
            commerceLogger5.error("{} - does not have commerce factory", operation);
            if (callback != null) {
                callback.completed(false, stage, new ECLCommerceError(ECLCommerceError.Codes.ECLCommerceSdkInitializationMissingCommerceFactory));
            }
            return false;
        }

        if (ECLCommerce.commerceFactories.getBase64() == null) {
            commerceLogger5.error("{} - base64 is null", operation);
            if (callback != null) {
                callback.completed(false, stage, new ECLCommerceError(ECLCommerceError.Codes.ECLCommerceSdkInitializationNoBase64Implementation));
            }
            return false;
        }

        return true;
    }

    /**
     * Routes the result of an account information retrieval to one recipient. The validation
     * listener is used first, then the retrieval listener, then the account listener if it
     * implements ECLAccountInformationRetrievalListener. Both outcomes clear retrievalInProgress,
     * which is what lets the next retrieval start, except the rejection of an overlapping call.
     */
    protected static class GeneralOperationWithReturnPayloadListenerImplForExternalListeners extends ECLGeneralOperationWithReturnPayloadListenerDefaultImplementation<ECLAccountInformation> {
        /**
         * The account whose flag, logger, listener and accountInformation these callbacks read and
         * update.
         */
        private final UnifiedGatewayAccount outer;
        private final ECLAccountInformationRetrievalListener accountInformationRetrievalListener;
        private final ECLAccountValidationListener accountValidationListener;

        /**
         * Either external listener may be null. Validation takes priority when both are given.
         */
        protected GeneralOperationWithReturnPayloadListenerImplForExternalListeners(
            final UnifiedGatewayAccount outer,
            final ECLAccountValidationListener accountValidationListener,
            final ECLAccountInformationRetrievalListener accountInformationRetrievalListener) {
            this.outer = outer;
            this.accountValidationListener = accountValidationListener;
            this.accountInformationRetrievalListener = accountInformationRetrievalListener;
        }

        /**
         * Called for every failure of a retrieval chain, including prerequisite, send and
         * exception failures.
         */
        @Override
        public void completed(
            final boolean status,
            final ECLTransactionProgress currentProgress,
            final ECCError error) {
            outer.commerceLogger5.error("account info retrieval failed: {}", error.getDebugDescription());
            // This is an identity comparison with the shared constant, so only the overlap
            // rejection keeps the flag set. Any other error object, even one with the same code,
            // resets it.
            if (error != RETRIEVAL_IN_PROGRESS_ERROR) {
                outer.retrievalInProgress.set(false);
            }

            if (accountValidationListener != null) {
                accountValidationListener.accountDidFailToValidate(outer, error);
            } else if (accountInformationRetrievalListener != null) {
                accountInformationRetrievalListener.accountInformationRetrievalDidFail(outer, error);
            } else if (outer.listener instanceof ECLAccountInformationRetrievalListener) {
                ((ECLAccountInformationRetrievalListener) outer.listener).accountInformationRetrievalDidFail(outer, error);
            }
        }

        /**
         * Success always clears the flag, so the next retrieval can start.
         */
        @Override
        public void completedWithPayloadReturned(
            final boolean status,
            final ECLTransactionProgress currentProgress,
            final ECCError error,
            final ECLAccountInformation accountInfo) {
            outer.commerceLogger5.info("account info retrieval: succeed");
            outer.retrievalInProgress.set(false);

            // The result is stored before any listener is notified, so getAccountInformation
            // already returns it inside those callbacks.
            outer.accountInformation = accountInfo;

            if (accountValidationListener != null) {
                accountValidationListener.accountDidValidate(outer);
            } else if (accountInformationRetrievalListener != null) {
                accountInformationRetrievalListener.accountInformationRetrievalDidSucceed(outer, accountInfo);
            } else if (outer.listener instanceof ECLAccountInformationRetrievalListener) {
                ((ECLAccountInformationRetrievalListener) outer.listener).accountInformationRetrievalDidSucceed(outer, accountInfo);
            }
        }
    }

}
