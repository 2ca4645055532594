/*
 * Adapts a card reader plugin to the card reader state machine: connection, update, transaction
 * and on-demand requests arrive as method calls, are forwarded to the plugin, and the plugin's
 * callbacks are turned back into state machine listener calls. Every connection event enters
 * through one ProxyConnectionListener given to the plugin at construction; connect, disconnect and
 * the disconnect-listener methods add their own listeners to it and remove them. A transaction
 * starts with startTransaction, which builds the flow listener and enters card entry through
 * beginCardEntry. Later host results and cancellations use the handle and cancel methods, which
 * report to the state listener and end or answer the plugin transaction. On-demand reads and
 * configuration clearing replace the plugin's operation listener and post results through the
 * dispatcher, while the prompt-based methods need ECLCommerce's UI framework and fail with
 * ECLCardReaderUnsupportedFeature without it.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.cardreader.CardReaderConfigurationProvider;
import com.fenterio.commerce.cardreader.CardReaderManagerInterface;
import com.fenterio.commerce.cardreader.CardReaderPluginConfiguration;
import com.fenterio.commerce.cardreader.CardReaderPluginInterface;
import com.fenterio.commerce.cardreader.CardReaderPluginOnDemandInterface;
import com.fenterio.commerce.cardreader.CardReaderPluginTransactionInterface;
import com.fenterio.commerce.cardreader.CardReaderPublicKeysUpdateRequest;
import com.fenterio.commerce.cardreader.CardReaderTransactionAuthResponse;
import com.fenterio.commerce.cardreader.CardReaderTransactionEmvAuthResponse;
import com.fenterio.commerce.cardreader.listener.CardReaderPluginConnectionListener;
import com.fenterio.commerce.cardreader.listener.CardReaderPluginUpdateListener;
import com.fenterio.commerce.datatype.ECLConnectionType;
import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.ECLDeviceConnectionChangeReason;
import com.fenterio.commerce.datatype.ECLDeviceProviderType;
import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.commerce.datatype.ECLEmvApplicationProviderRid;
import com.fenterio.commerce.datatype.ECLLanguageCode;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLPaymentType;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;
import com.fenterio.commerce.datatype.ECLTriState;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.commerce.ui.ECLCardReadPromptPayload;
import com.fenterio.commerce.ui.ECLNumberInputPayload;
import com.fenterio.commerce.ui.ECLUiFramework;
import com.fenterio.commerce.ui.ECLUiFrameworkListener;

import nornelin.content.Activity;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Any CardReaderImplInterface method not overridden here keeps the behavior of
 * CardReaderImplInterfaceDefaultImplementation.
 */
class PluginCardReader extends CardReaderImplInterfaceDefaultImplementation {
    private static final Logger logger = LoggerFactory.getLogger(PluginCardReader.class);
    /**
     * Every log call in this class goes through this wrapper around the slf4j logger.
     */
    private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, PluginCardReader.class.getName());

    /**
     * The plugin's transaction interface wrapped in a CardReaderPluginTransactionDispatcher bound
     * to the commerce factories' dispatcher. Every transaction call in this class uses it, except
     * handleManualCardDataEntered, which calls the plugin's own transaction interface.
     */
    private final CardReaderPluginTransactionInterface transactionInterface;
    /**
     * The only connection listener handed to the plugin. Per-operation listeners are added to it
     * and removed from it, so several callers can watch the same connection events.
     */
    private final ProxyConnectionListener listenerRegistry;
    private final CardReaderPluginInterface pluginInterface;
    /**
     * Returned by getName and passed to the plugin manager's connect as the device to connect to.
     */
    private final String readerName;
    private final ECLDeviceProviderType providerType;
    /**
     * Carries the results of on-demand operations and some UI prompt callbacks. It is the
     * constructor argument, not the factory dispatcher that wraps transactionInterface.
     */
    private final ECLDispatcher dispatcher;
    /**
     * May be null; initialize then pushes no configuration to the plugin.
     */
    private final CardReaderConfigurationProvider configurationProvider;
    /**
     * Snapshot of the requested entry types, taken in startTransaction. beginCardEntry and
     * handleManualCardDataEntered change the transaction details' entry types, so restartCardRead
     * restores the set from here.
     */
    private EnumSet<ECLCardEntryType> cardEntryTypes;
    /**
     * Card-present value saved with cardEntryTypes and put back on the details by restartCardRead.
     */
    private ECLTriState cardPresent;
    /**
     * Cached reader attributes. Null until connect succeeds or
     * getAttributesForInitializedCardReader runs, and overwritten by every call to that method,
     * including with a null result.
     */
    private ECLCardReaderAttributes attributes;
    /**
     * Reason given by the plugin on the last successful connect; null before any.
     */
    private ECLDeviceConnectionChangeReason connectedReason;
    /**
     * Links each caller's disconnect listener to the wrapper registered in listenerRegistry, so
     * removeDisconnectListener can find the wrapper to unregister.
     */
    private final Map<CardReaderImplInterface.DisconnectListener, CardReaderPluginConnectionListener> disconnectListeners;
    /**
     * Replaced on every startTransaction and null before the first one. handlePaymentTypeSelection
     * reads card data from it and restartCardRead clears it.
     */
    PluginTransactionFlowListener transactionFlow;

    /**
     * The registry is created first and handed to the plugin last, so the plugin never receives a
     * null connection listener.
     */
    PluginCardReader(ECLDispatcher dispatcher, CardReaderPluginInterface pluginInterface, String readerName, CardReaderConfigurationProvider configurationProvider) {
        this.listenerRegistry = new ProxyConnectionListener();
        this.disconnectListeners = new HashMap<>();
        this.dispatcher = dispatcher;
        this.pluginInterface = pluginInterface;
        this.readerName = readerName;
        this.configurationProvider = configurationProvider;

        // Comes from the commerce factories, not the dispatcher argument, and is used only to wrap
        // the plugin's transaction interface.
        ECLDispatcher uiDispatcher = ECLCommerce.commerceFactories.getDispatcher();
        transactionInterface = new CardReaderPluginTransactionDispatcher(pluginInterface.getTransactionInterface(), uiDispatcher);
        providerType = pluginInterface.getDeviceProviderType();

        pluginInterface.setConnectionListener(listenerRegistry);
    }

    @Override
    public String toString() {
        return getClass().getName() + "(" + providerType + ")@" + hashCode();
    }

    @Override
    public String getName() {
        return readerName;
    }

    @Override
    public ECLDeviceConnectionChangeReason getConnectedReason() {
        return connectedReason;
    }

    @Override
    public ECLCardReaderAttributes getCurrentAttributesForInitializedCardReader() {
        // Serves the cached attributes when present. Otherwise it fetches them with reconnect
        // allowed and full info, which also fills the cache for the next call.
        return attributes != null ? attributes : getAttributesForInitializedCardReader(true, false);
    }

    @Override
    public ECLCardReaderAttributes getAttributesForInitializedCardReader(boolean reconnect, boolean versionInfoOnly) {
        // Turns the two booleans into retrieval flags. For example, reconnect=true and
        // versionInfoOnly=false gives {RECONNECT_IF_NEEDED}, and both false gives an empty set.
        EnumSet<CardReaderManagerInterface.CardReaderInformationRetrievalFlag> flags = EnumSet.noneOf(CardReaderManagerInterface.CardReaderInformationRetrievalFlag.class);
        if (reconnect) {
            flags.add(CardReaderManagerInterface.CardReaderInformationRetrievalFlag.RECONNECT_IF_NEEDED);
        }
        if (versionInfoOnly) {
            flags.add(CardReaderManagerInterface.CardReaderInformationRetrievalFlag.VERSION_INFO_ONLY);
        }
        // The result is cached even when null, so after a null result
        // getCurrentAttributesForInitializedCardReader asks the plugin again.
        attributes = pluginInterface.getCardReaderManagerInterface().getCardReaderInformation(flags);
        return attributes;
    }

    @Override
    public boolean isUpToDate() throws ECLCommerceException {
        // Any ECLCommerceException thrown by the plugin manager reaches the caller unchanged.
        return pluginInterface.getCardReaderManagerInterface().isUpToDate();
    }

    @Override
    public boolean isConnectionSecured() {
        return pluginInterface.getCardReaderManagerInterface().isConnectionSecured();
    }

    @Override
    public void addDisconnectListener(CardReaderImplInterface.DisconnectListener listener) {
        // This wrapper stays registered until removeDisconnectListener and reacts only to
        // disconnects. It reports every disconnect as DISCONNECTED_UNKNOWN, whatever reason the
        // plugin supplies.
        CardReaderPluginConnectionListener connectionListener = new CardReaderPluginConnectionListener() {
            @Override
            public void uponReconnectingDevice(ECLConnectionType connectionType) {
            }

            @Override
            public void onDeviceConnect(ECLCardReaderAttributes cardReaderAttributes, ECLDeviceConnectionChangeReason reason) {
            }

            @Override
            public void onDeviceConnectFailure(ECLCommerceError error) {
            }

            @Override
            public void onDeviceDisconnect(boolean unexpected, ECLDeviceConnectionChangeReason reason) {
                listener.onDisconnect(ECLDeviceConnectionChangeReason.DISCONNECTED_UNKNOWN);
            }

            @Override
            public void onDeviceReconnectFailure() {
            }
        };
        commerceLogger.info("PluginCardReader ({}): addDisconnectListener - {}", providerType, listener);
        // Registering with the plugin-facing registry and recording the mapping go together, so
        // the wrapper can be looked up and removed later.
        listenerRegistry.addConnectionListener(connectionListener);
        disconnectListeners.put(listener, connectionListener);
    }

    @Override
    public void removeDisconnectListener(CardReaderImplInterface.DisconnectListener listener) {
        commerceLogger.info("PluginCardReader ({}): removeDisconnectListener - {}", providerType, listener);
        // The map entry is removed first; the wrapper it held is then taken out of the registry.
        CardReaderPluginConnectionListener connectionListener = disconnectListeners.remove(listener);
        listenerRegistry.removeConnectionListener(connectionListener);
    }

    @Override
    public void connect(final StateMachineStateListener listener) {
        commerceLogger.info("PluginCardReader ({}): connect", providerType);
        // One-shot listener for this connect attempt. The first of connect success, connect
        // failure or disconnect finishes the state listener and unregisters the wrapper. A
        // reconnect is reported as progress, and a reconnect failure is ignored.
        CardReaderPluginConnectionListener connectionListener = new CardReaderPluginConnectionListener() {
            @Override
            public void uponReconnectingDevice(ECLConnectionType connectionType) {
                listener.progress(ECLTransactionProgress.PIN_PAD_RECONNECT);
            }

            @Override
            public void onDeviceConnect(ECLCardReaderAttributes cardReaderAttributes, ECLDeviceConnectionChangeReason reason) {
                // Attributes and reason are stored before completed() so the state machine reads
                // the new values when it continues.
                attributes = cardReaderAttributes;
                connectedReason = reason;
                listener.completed();
                listenerRegistry.removeConnectionListener(this);
            }

            @Override
            public void onDeviceConnectFailure(ECLCommerceError error) {
                listener.failed(error);
                listenerRegistry.removeConnectionListener(this);
            }

            @Override
            public void onDeviceReconnectFailure() {

            }

            @Override
            public void onDeviceDisconnect(boolean unexpected, ECLDeviceConnectionChangeReason reason) {
                // A disconnect before the connection is reported fails the attempt with
                // ECLCardReaderDisconnected, whatever the reason.
                listener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderDisconnected));
                listenerRegistry.removeConnectionListener(this);
            }
        };
        // The listener is registered before connect is issued, so a callback fired during or right
        // after connect finds it in place.
        listenerRegistry.addConnectionListener(connectionListener);
        CardReaderManagerInterface cardReaderManagerInterface = pluginInterface.getCardReaderManagerInterface();
        cardReaderManagerInterface.connect(getName());
    }

    @Override
    public void initialize(StateMachineStateListener listener) {
        commerceLogger.info("PluginCardReader ({}): initialize", providerType);
        CardReaderManagerInterface cardReaderManagerInterface = pluginInterface.getCardReaderManagerInterface();
        cardReaderManagerInterface.enableQuickChip(true);

        if (configurationProvider != null) {
            commerceLogger.debug("PluginCardReader ({}): providing configurations", providerType);
            // A fresh configuration is obtained from the provider on each initialize and set on
            // the plugin's manager.
            CardReaderPluginConfiguration cardReaderPluginConfiguration = configurationProvider.provide();
            pluginInterface.getCardReaderManagerInterface().setCardReaderConfiguration(cardReaderPluginConfiguration);
        }

        listener.completed();
    }

    @Override
    public void disconnect(final StateMachineStateListener listener) {
        commerceLogger.info("PluginCardReader ({}): disconnect", providerType);
        // One-shot listener that completes the disconnect only when the plugin reports
        // onDeviceDisconnect, and then removes itself; all other events are ignored.
        listenerRegistry.addConnectionListener(new CardReaderPluginConnectionListener() {
            @Override
            public void uponReconnectingDevice(ECLConnectionType connectionType) {
            }

            @Override
            public void onDeviceConnect(ECLCardReaderAttributes cardReaderAttributes, ECLDeviceConnectionChangeReason reason) {
            }

            @Override
            public void onDeviceConnectFailure(ECLCommerceError error) {
            }

            @Override
            public void onDeviceReconnectFailure() {

            }

            @Override
            public void onDeviceDisconnect(boolean unexpected, ECLDeviceConnectionChangeReason reason) {
                listener.completed();
                listenerRegistry.removeConnectionListener(this);
            }
        });
        // Issued after the listener is registered, so the plugin's disconnect callback has a
        // receiver.
        pluginInterface.getCardReaderManagerInterface().disconnect();
    }

    @Override
    public void update(final CardReaderStateMachine.UpdateListener listener, boolean force) {
        commerceLogger.info("PluginCardReader ({}): update, force = {}", providerType, force);
        // Maps each plugin update callback onto the matching state machine update call. The
        // certificate-info request is forwarded without the reader attributes. force appears only
        // in the log line above; the plugin's update call does not receive it.
        pluginInterface.getCardReaderManagerInterface().update(new CardReaderPluginUpdateListener() {
            @Override
            public void onCardReaderUpdateCompleted() {
                listener.completed();
            }

            @Override
            public void onCardReaderUpdateFailure(ECLCommerceError error) {
                listener.failed(error);
            }

            @Override
            public void onCardReaderUpdateProgress(ECLTransactionProgress progress) {
                listener.progress(progress);
            }

            @Override
            public void onCardReaderUpdateIncrementalProgress(int progress, ECLCardReaderUpdateOperation operation) {
                listener.cardReaderUpdateProgress(progress, operation);
            }

            @Override
            public void onCardReaderUpdateRequiresCertificateInfo(ECLCardReaderAttributes cardReaderAttributes) {
                listener.requiresCertificateInfo();
            }
        });
    }

    @Override
    public void startTransaction(CardReader cardReader, final StateMachineTransactionStateListener listener, ECLUiFrameworkListener uiFrameworkListener, ECLCardReaderTransactionDetails details) {
        commerceLogger.info("PluginCardReader ({}): startTransaction", providerType);
        // Entry types and card-present are saved before card entry changes the details, so
        // restartCardRead can put them back.
        cardEntryTypes = details.getCardEntryTypes();
        cardPresent = details.getCardPresent();

        CardReaderTransaction transaction = new CardReaderTransaction(details);
        // A new flow listener and prompt filter are built for each transaction. The flow listener
        // is attached to the transaction interface before the plugin transaction is started, so it
        // receives the first events.
        transactionFlow = new PluginTransactionFlowListener(transactionInterface, pluginInterface, listener, transaction);
        CardReadPromptFilterListener cardReadPromptFilterListener = new CardReadPromptFilterListener(dispatcher, uiFrameworkListener, listener, transactionFlow, transactionInterface, transaction, cardEntryTypes);
        transactionInterface.setTransactionFlowListener(transactionFlow);
        // Fetches attributes again, with reconnect allowed, instead of using the cache. This also
        // refreshes the cache for getCurrentAttributesForInitializedCardReader.
        ECLCardReaderAttributes attributes = getAttributesForInitializedCardReader(true, false);
        if (attributes != null) {
            EnumSet<ECLCardReaderOption> options = attributes.getOptions();
            // The prompt filter becomes the UI framework listener only when the reader lists
            // UI_FRAMEWORK among its options. A null attributes result or a null option set skips
            // this step.
            if (options != null && options.contains(ECLCardReaderOption.UI_FRAMEWORK))
                transactionInterface.setUiFrameworkListener(cardReadPromptFilterListener);
        }

        // The state machine learns of the transaction before card entry begins, so plugin or
        // manual-entry events that follow refer to a known transaction.
        listener.transactionStarted(transaction);

        beginCardEntry(listener, transaction);
    }

    /**
     * When MANUALLY_ENTERED is the only entry mode, the state machine is asked for manual entry
     * and the plugin is not started. Otherwise manual entry is removed and the plugin starts with
     * the rest. For example, MANUALLY_ENTERED plus one other type starts the plugin with just that
     * other type.
     */
    private void beginCardEntry(StateMachineTransactionStateListener listener, CardReaderTransaction transaction) {
        ECLCardReaderTransactionDetails details = transaction.getDetails();
        ECLCardEntryType manual = ECLCardEntryType.MANUALLY_ENTERED;
        if (details.doesSupportEntryModeOnly(manual)) {
            listener.needsManualCardEntry(transaction);
        } else {
            // This changes the transaction's own details, which is why restartCardRead adds the
            // saved entry types back before calling here again.
            details.removeCardEntryType(manual);
            transactionInterface.startTransaction(details);
        }
    }

    @Override
    public void handleCardEligibilityLookupOutcome(StateMachineTransactionStateListener listener, CardReaderTransaction transaction, ECLCardEligibilityInfo cardEligibilityInfo) {
        commerceLogger.info("PluginCardReader ({}): handleCardEligibilityLookupOutcome", providerType);
        // Only the eligibility info goes to the plugin. The listener and transaction are not used,
        // and the transaction continues from the plugin's next event.
        transactionInterface.sendCardEligibilityInfo(cardEligibilityInfo);
    }

    @Override
    public void handleErrorBeforeInteraction(StateMachineTransactionStateListener listener, CardReaderTransaction transaction, ECCError error) {
        commerceLogger.info("PluginCardReader ({}): handleErrorBeforeInteraction", providerType);
        // Error path shared by several handlers: the failure is reported, the state listener is
        // completed, and then the plugin transaction is ended. A non-ECLCommerceError error
        // becomes ECLTransactionFailure for the plugin.
        listener.transactionFailedFromExternal(transaction, error);
        listener.completed();
        transactionInterface.endTransactionWithError(toCommerceError(error, ECLCommerceError.Codes.ECLTransactionFailure));
    }

    @Override
    public void handleEmvTransactionOutcome(StateMachineTransactionStateListener listener, CardReaderTransaction transaction, ECLEmvCardTransactionOutcome emvCardTransactionOutcome) {
        commerceLogger.info("PluginCardReader ({}): handleEmvTransactionOutcome", providerType);
        // The outcome is stored on the transaction so later cancel paths can read it through
        // getOutcome.
        transaction.setOutcome(emvCardTransactionOutcome);
        // The outcome is converted to a tag map. The boolean argument is true only when the
        // transaction's application provider RID is AMEX.
        Map<String, String> tags = EmvCardTransactionOutcomeTLVConversion.toMap(emvCardTransactionOutcome, transaction.getDetails().getApplicationProviderRid() == ECLEmvApplicationProviderRid.AMEX);
        // The reader receives the authorization result, the auth code and the converted tags in
        // one response.
        CardReaderTransactionEmvAuthResponse cardReaderTransactionEmvAuthResponse = new CardReaderTransactionEmvAuthResponse(emvCardTransactionOutcome.getAuthorizationResult(), emvCardTransactionOutcome.getAuthCode(), tags);
        transactionInterface.sendEmvAuthResponse(cardReaderTransactionEmvAuthResponse);
    }

    @Override
    public void handleEmvTransactionOutcomeError(StateMachineTransactionStateListener listener, CardReaderTransaction transaction, ECCError error) {
        commerceLogger.info("PluginCardReader ({}): handleEmvTransactionOutcomeError", providerType);
        listener.transactionFailedFromExternal(transaction, error);
        listener.completed();
        // Here a non-ECLCommerceError error is mapped to ECLTransactionResponseBad rather than
        // ECLTransactionFailure.
        transactionInterface.endTransactionWithError(toCommerceError(error, ECLCommerceError.Codes.ECLTransactionResponseBad));
    }

    @Override
    public void handleEmvTransactionTransportCommunicationError(StateMachineTransactionStateListener listener, CardReaderTransaction transaction, ECCError error) {
        commerceLogger.info("PluginCardReader ({}): handleEmvTransactionTransportCommunicationError", providerType);
        // A GatewayNotResponding outcome is recorded on the transaction before the reader is
        // answered, so cancel paths that read getOutcome see the communication error.
        transaction.setOutcome(new ECLEmvCardTransactionOutcome.Builder().error(new ECLConvergeError(ECLConvergeError.Codes.GatewayNotResponding)).build());
        // The reader is told the gateway could not be reached, with auth response code (tag 8A) "Z3"
        CardReaderTransactionEmvAuthResponse cardReaderTransactionEmvAuthResponse = new CardReaderTransactionEmvAuthResponse(ECLTransactionAuthorizationResult.DECLINED_DUE_TO_COMMUNICATION_ERROR, "Z3", new HashMap<String, String>() {{
            put("8A", "Z3");
        }});
        transactionInterface.sendEmvAuthResponse(cardReaderTransactionEmvAuthResponse);
    }

    @Override
    public void handleMagStripeTransactionOutcome(StateMachineTransactionStateListener listener, CardReaderTransaction transaction, ECLCardTransactionOutcome cardTransactionOutcome) {
        commerceLogger.info("PluginCardReader ({}): handleMagstripeTransactionOutcome", providerType);
        // Mag-stripe answers carry only result and auth code, with no tag map, unlike the EMV
        // path.
        transaction.setOutcome(cardTransactionOutcome);
        CardReaderTransactionAuthResponse authResponse = new CardReaderTransactionAuthResponse(cardTransactionOutcome.getAuthorizationResult(), cardTransactionOutcome.getAuthCode());
        transactionInterface.sendAuthResponse(authResponse);
    }

    @Override
    public void handleMagStripeTransactionOutcomeError(StateMachineTransactionStateListener listener, CardReaderTransaction transaction, ECCError error) {
        commerceLogger.info("PluginCardReader ({}): handleMagstripeTransactionOutcomeError", providerType);
        // After reporting the failure, the plugin receives a DECLINED auth response with code "ND"
        // instead of an endTransactionWithError call.
        listener.transactionFailedFromExternal(transaction, error);
        listener.completed();
        CardReaderTransactionAuthResponse authResponse = new CardReaderTransactionAuthResponse(ECLTransactionAuthorizationResult.DECLINED, "ND");
        transactionInterface.sendAuthResponse(authResponse);
    }

    @Override
    public void handleManualCardDataEntered(StateMachineTransactionStateListener listener, CardReaderTransaction transaction) {
        final ECLCardReaderTransactionDetails details = transaction.getDetails();
        // Entry types are replaced by MANUALLY_ENTERED alone, so the plugin reads only the keyed
        // data. restartCardRead later adds the saved types back.
        details.clearCardEntryTypes();
        details.addCardEntryType(ECLCardEntryType.MANUALLY_ENTERED);
        // Calls the plugin's transaction interface directly, not the dispatcher-wrapped
        // transactionInterface.
        pluginInterface.getTransactionInterface().startTransaction(details);
    }

    @Override
    public void handleEmvApplicationSelection(StateMachineTransactionStateListener listener, CardReaderTransaction transaction, ECLEmvApplication emvApplication) {
        transactionInterface.sendEmvApplicationSelection(emvApplication);
    }

    @Override
    public void handleEmvApplicationSelectionError(StateMachineTransactionStateListener listener, CardReaderTransaction transaction, ECCError error) {
        commerceLogger.info("PluginCardReader ({}): handleEmvApplicationSelectionError", providerType);
        listener.transactionFailedFromExternal(transaction, error);
        listener.completed();
        transactionInterface.endTransactionWithError(toCommerceError(error, ECLCommerceError.Codes.ECLTransactionFailure));
    }

    @Override
    public boolean canCancelTransactionWaitingOnMagStripeOutcome(CardReaderTransaction transaction, boolean cancel) {
        // Returns true whatever the transaction or cancel flag.
        return true;
    }

    @Override
    public void handlePaymentTypeSelection(StateMachineTransactionStateListener listener, CardReaderTransaction transaction, ECLPaymentType paymentType) {
        // When the flow listener already holds mag-stripe data, the chosen payment type sets the
        // card type locally and the flow continues without a plugin round trip. Without such data
        // the selection is forwarded to the plugin.
        ECLMagStripeOnlyData data = transactionFlow.getCardData();
        if (data != null) {
            ECLCardType cardType;
            // For example, DEBIT becomes ECLCardType.DEBIT and EBT_FOOD_STAMP becomes
            // ECLCardType.EBT_FOOD_STAMP. Any payment type not listed becomes UNKNOWN.
            switch (paymentType) {
                case CREDIT:
                    cardType = ECLCardType.CREDIT;
                    break;
                case DEBIT:
                    cardType = ECLCardType.DEBIT;
                    break;
                case EBT_CASH_BENEFIT:
                    cardType = ECLCardType.EBT_CASH_BENEFIT;
                    break;
                case EBT_FOOD_STAMP:
                    cardType = ECLCardType.EBT_FOOD_STAMP;
                    break;
                default:
                    cardType = ECLCardType.UNKNOWN;
            }
            data.setCardType(cardType);
            transactionFlow.providePinOrCardData();
        } else {
            transactionInterface.sendPaymentTypeSelection(paymentType);
        }
    }

    @Override
    public void handleAccountTypeSelectionError(StateMachineTransactionStateListener listener, CardReaderTransaction transaction, ECCError error) {
        commerceLogger.info("PluginCardReader ({}): handleAccountTypeSelectionError", providerType);
        listener.transactionFailedFromExternal(transaction, error);
        listener.completed();
        transactionInterface.endTransactionWithError(toCommerceError(error, ECLCommerceError.Codes.ECLTransactionFailure));
    }

    @Override
    public void cancelTransactionWaitingForStartOnCardReader(StateMachineTransactionStateListener listener, CardReaderTransaction transaction, boolean disconnected) {
        commerceLogger.info("PluginCardReader ({}): cancelTransactionWaitingForStartOnCardReader", providerType);
        // A disconnect is reported through transactionFailed with ECLCardReaderDisconnected. A
        // normal cancel goes through transactionFailedFromExternal with ECLTransactionCanceled.
        // The plugin is told ECLTransactionCanceled in both cases.
        if (disconnected) {
            listener.transactionFailed(transaction, new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderDisconnected));
        } else {
            listener.transactionFailedFromExternal(transaction, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionCanceled));
        }
        listener.completed();
        transactionInterface.endTransactionWithError(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionCanceled));
    }

    @Override
    public void cancelTransactionWaitingOnBinLookupOutcome(StateMachineTransactionStateListener listener, CardReaderTransaction transaction, boolean disconnected) {
        commerceLogger.info("PluginCardReader ({}): cancelTransactionWaitingOnBinLookupOutcome", providerType);
        // The disconnected flag does not change anything here; the result is always reported as a
        // cancel.
        listener.transactionFailedFromExternal(transaction, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionCanceled));
        listener.completed();
        transactionInterface.endTransactionWithError(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionCanceled));
    }

    @Override
    public void cancelTransactionWaitingOnEmvOutcome(StateMachineTransactionStateListener listener, CardReaderTransaction transaction, boolean disconnected) {
        commerceLogger.info("PluginCardReader ({}): cancelTransactionWaitingOnEmvOutcome", providerType);
        // EMV and mag-stripe waits share cancelWaitingOnOutcome, so both follow the plugin's
        // decision on how to cancel.
        cancelWaitingOnOutcome(listener, transaction, disconnected);
    }

    @Override
    public void cancelTransactionWaitingOnMagStripeOutcome(StateMachineTransactionStateListener listener, CardReaderTransaction transaction, boolean disconnected) {
        commerceLogger.info("PluginCardReader ({}): cancelTransactionWaitingOnMagStripeOutcome", providerType);
        cancelWaitingOnOutcome(listener, transaction, disconnected);
    }

    private void cancelWaitingOnOutcome(StateMachineTransactionStateListener listener, CardReaderTransaction transaction, boolean disconnected) {
        // The plugin chooses the action from the disconnected flag. With UNABLE_TO_CANCEL the
        // method returns at once, reporting nothing, ending nothing and not completing the
        // listener. CANCEL_SIGNATURE finishes the stored outcome with a cancelled signature. Any
        // other action reports a cancel failure.
        CardReaderPluginTransactionInterface.CancelAction action = transactionInterface.doWhatWithCancel(disconnected);
        if (action == CardReaderPluginTransactionInterface.CancelAction.UNABLE_TO_CANCEL) {
            commerceLogger.info("PluginCardReader ({}): cancelTransactionWaitingOnOutcome - unable to cancel", providerType);
            return;
        } else if (action == CardReaderPluginTransactionInterface.CancelAction.CANCEL_SIGNATURE) {
            commerceLogger.info("PluginCardReader ({}): cancelTransactionWaitingOnOutcome - cancel signature", providerType);
            ECLCardTransactionOutcome outcome = transaction.getOutcome();
            listener.signatureProvided(transaction, outcome, ECLSignatureData.createCancelledSignature());
            listener.transactionCompleted(transaction, outcome);
        } else {
            commerceLogger.info("PluginCardReader ({}): cancelTransactionWaitingOnOutcome - canceling", providerType);
            listener.transactionFailedFromExternal(transaction, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionCanceled));
        }
        // Both non-returning branches end the plugin transaction first and then complete the
        // listener. This order differs from the error handlers, which complete before ending.
        transactionInterface.endTransactionWithError(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionCanceled));
        listener.completed();
    }

    @Override
    public void cancelTransactionAfterEmvAuthorization(StateMachineTransactionStateListener listener, CardReaderTransaction transaction, boolean disconnected) {
        commerceLogger.info("PluginCardReader ({}): cancelTransactionAfterEmvAuthorization", providerType);
        // The outcome may be null. It is marked ECLCardReaderDisconnected only when both the
        // disconnected flag is set and an outcome exists.
        ECLTransactionOutcome outcome = transaction.getOutcome();
        if (disconnected && outcome != null) {
            outcome.setError(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderDisconnected));
        }
        // The stored outcome is finished with a cancelled signature and completed, not failed,
        // after the plugin transaction has been told it was canceled.
        listener.signatureProvided(transaction, outcome, ECLSignatureData.createCancelledSignature());
        transactionInterface.endTransactionWithError(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionCanceled));
        listener.transactionCompleted(transaction, outcome);
        listener.completed();
    }

    @Override
    public void cancelTransactionAfterEmvAuthorizationWithOutcome(StateMachineTransactionStateListener stateListener, CardReaderTransaction currentTransaction, ECLTransactionOutcome outcome) {
        commerceLogger.info("PluginCardReader ({}): cancelTransactionAfterEmvAuthorizationWithOutcome", providerType);
        // Uses the outcome supplied by the caller instead of the stored one, and sends no
        // signature step.
        transactionInterface.endTransactionWithError(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionCanceled));
        stateListener.transactionCompleted(currentTransaction, outcome);
        stateListener.completed();
    }

    @Override
    public void cancelEmvApplicationSelection(StateMachineTransactionStateListener listener, CardReaderTransaction transaction) {
        commerceLogger.info("PluginCardReader ({}): cancelEmvApplicationSelection", providerType);
        // The plugin transaction is ended before the state machine hears of the cancel.
        transactionInterface.endTransactionWithError(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionCanceled));
        listener.transactionFailedFromExternal(transaction, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionCanceled));
        listener.completed();
    }

    @Override
    public void setPinEntryActivity(Activity activity) {
        commerceLogger.debug("PluginCardReader ({}): setPinEntryActivity to {}", providerType, activity);
        pluginInterface.getCardReaderManagerInterface().setPinEntryActivity(activity);
    }

    @Override
    public void restartCardRead(ECLCardReaderInterface.RestartCardReadReason restartCardReadReason, StateMachineTransactionStateListener listener, CardReaderTransaction transaction) {
        // Saved entry types are added back to the details. For example, after
        // handleManualCardDataEntered left only MANUALLY_ENTERED, the set becomes the original
        // types again. beginCardEntry then removes manual again unless it is the only mode.
        ECLCardReaderTransactionDetails details = transaction.getDetails();
        details.addCardEntryTypes(cardEntryTypes);
        details.setCardPresent(cardPresent);
        // Card data held by the previous flow listener is cleared, so a new read does not reuse
        // it. The null check covers a restart before any transaction has started.
        if (transactionFlow != null) {
            transactionFlow.clearCardData();
        }
        beginCardEntry(listener, transaction);
    }

    @Override
    public void updateKeys(CardReaderStateMachine.UpdateKeysStateListener listener, List<ECLPublicKeyData> keys, String emvKeyDate) {
        commerceLogger.info("PluginCardReader ({}): updateKeys, emvKeyDate = {}", providerType, emvKeyDate);
        CardReaderPublicKeysUpdateRequest request = new CardReaderPublicKeysUpdateRequest(keys, emvKeyDate);
        // Works like update, except that incremental progress goes to deviceUpdateProgress and
        // certificate-info requests are ignored.
        pluginInterface.getCardReaderManagerInterface().updateEmvKeys(request, new CardReaderPluginUpdateListener() {
            @Override
            public void onCardReaderUpdateCompleted() {
                listener.completed();
            }

            @Override
            public void onCardReaderUpdateFailure(ECLCommerceError error) {
                listener.failed(error);
            }

            @Override
            public void onCardReaderUpdateProgress(ECLTransactionProgress progress) {
                listener.progress(progress);
            }

            @Override
            public void onCardReaderUpdateIncrementalProgress(int progress, ECLCardReaderUpdateOperation operation) {
                listener.deviceUpdateProgress(progress, operation);
            }

            @Override
            public void onCardReaderUpdateRequiresCertificateInfo(ECLCardReaderAttributes cardReaderAttributes) {

            }
        });
    }

    @Override
    public void clearFenterioConfiguration(List<ECLFenterioConfigurationType> configurationTypes, StateMachineStateListener listener) {
        // Only EMV_KEY_DATE can be cleared, and only when the plugin offers an on-demand
        // interface. A null list, a list without it, or no on-demand interface fails with
        // ECLCardReaderUnsupportedFeature. Other types in the list are not cleared.
        if (configurationTypes != null && configurationTypes.contains(ECLFenterioConfigurationType.EMV_KEY_DATE)) {
            CardReaderPluginOnDemandInterface pluginOnDemandInterface = pluginInterface.getOnDemandInterface();
            if (pluginOnDemandInterface != null) {
                // Replaces the plugin's operation listener. Both results are posted through the
                // dispatcher, not reported from the plugin's callback thread.
                pluginInterface.setOperationListener(new CardReaderPluginOperationListenerAdapter() {
                    @Override
                    public void onClearFenterioConfigurationFailure(ECLCommerceError error) {
                        dispatcher.postRunnable(() -> listener.failed(error));
                    }

                    @Override
                    public void onClearFenterioConfigurationCompleted() {
                        commerceLogger.info("PluginCardReader clear EMV Key Date completed");
                        dispatcher.postRunnable(listener::completed);
                    }
                });
                pluginOnDemandInterface.clearFenterioConfiguration(Collections.singletonList(ECLFenterioConfigurationType.EMV_KEY_DATE));
                // Returning here skips the unsupported-feature failure below; the result arrives
                // later through the operation listener.
                return;
            }
        }
        listener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature));
    }

    @Override
    public void confirmAmount(CardReaderStateMachine.ConfirmAmountStateListener listener, ECLMoney amount, ECLTransactionType transactionType, boolean approved) {
        // Needs the UI framework. The prompt shows only the amount, in English for the US;
        // transactionType and approved are not used.
        ECLUiFramework eclUiFramework = ECLCommerce.getUiFramework();
        if (eclUiFramework != null) {
            commerceLogger.info("PluginCardReader: confirmAmount");
            eclUiFramework.displayAmountConfirmationPrompt(amount, new ECLLanguageInformation(ECLLanguageCode.ENGLISH, ECLCountryCode.US), new ECLGeneralOperationListenerDefaultImplementation() {
                @Override
                public void completed(boolean success, ECLTransactionProgress eclTransactionProgress, ECCError error) {
                    // The prompt is dismissed before any result. A null error gives
                    // providedResult(success) and then completed; any error fails the listener.
                    eclUiFramework.finishDisplaying();
                    if (error == null) {
                        listener.providedResult(success);
                        listener.completed();
                    } else {
                        listener.failed(error);
                    }
                }
            });
        } else {
            listener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature));
        }
    }

    @Override
    public void retrieveCardData(CardReaderStateMachine.RetrieveCardDataStateListener listener, EnumSet<ECLCardEntryType> entryTypes) {
        commerceLogger.info("PluginCardReader ({}): retrieveCardData", providerType);
        CardReaderPluginOnDemandInterface onDemandInterface = pluginInterface.getOnDemandInterface();
        if (onDemandInterface == null) {
            listener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature));
            return;
        }
        ECLUiFramework uiFramework = ECLCommerce.getUiFramework();
        if (uiFramework == null) {
            listener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature));
            return;
        }

        // Replaces the plugin's operation listener for this read. Each result is posted through
        // the dispatcher, which dismisses the prompt, tells the plugin the operation is complete,
        // and then reports to the state listener.
        pluginInterface.setOperationListener(new CardReaderPluginOperationListenerAdapter() {
            @Override
            public void onCardReadFailure(ECLCommerceError error) {
                dispatcher.postRunnable(() -> {
                    uiFramework.finishDisplaying();
                    onDemandInterface.operationComplete();
                    listener.failed(error);
                });
            }

            @Override
            public void onMagStripeCardDataAvailable(ECLMagStripeCardData magStripeCardData) {
                commerceLogger.info("PluginCardReader ({}): retrieveCardData magStripe Data provided");
                dispatcher.postRunnable(() -> {
                    uiFramework.finishDisplaying();
                    onDemandInterface.operationComplete();
                    listener.providedMagStripeCardData(magStripeCardData);
                    listener.completed();
                });
            }
        });

        // These details are not tied to a transaction; the two leading arguments are null and the
        // origin is ON_DEMAND. Default entry types are cleared so only the requested ones remain.
        final ECLCardReaderTransactionDetails details = new ECLCardReaderTransactionDetails(null, null, ECLCardReaderTransactionOrigin.ON_DEMAND);
        details.clearCardEntryTypes();
        details.addCardEntryTypes(entryTypes);

        ECLCardEntryType manual = ECLCardEntryType.MANUALLY_ENTERED;
        // As in beginCardEntry, manual entry is chosen only when it is the sole requested mode.
        if (details.doesSupportEntryModeOnly(manual)) {
            uiFramework.displayManualKeyEntry(Boolean.TRUE, new ECLLanguageInformation(ECLLanguageCode.ENGLISH, ECLCountryCode.US), new ECLGeneralOperationWithReturnPayloadListenerDefaultImplementation() {
                @Override
                public void completedWithPayloadReturned(boolean success, ECLTransactionProgress eclTransactionProgress, ECCError error, Object payload) {
                    // A returned payload is cast to ManualCardData and starts the read. A
                    // completion without a payload is a failure and dismisses the prompt.
                    handleManualCardData(success, eclTransactionProgress, error, (ECLCardReaderTransactionDetails.ManualCardData) payload);
                }

                @Override
                public void completed(boolean success, ECLTransactionProgress eclTransactionProgress, ECCError error) {
                    dispatcher.postRunnable(() -> {
                        uiFramework.finishDisplaying();
                        listener.failed(error);
                    });
                }

                public void handleManualCardData(boolean success, ECLTransactionProgress eclTransactionProgress, ECCError error, ECLCardReaderTransactionDetails.ManualCardData manualCardData) {
                    // The keyed data is set on the on-demand details and the read is started on
                    // the dispatcher. Its result arrives through the operation listener set above.
                    dispatcher.postRunnable(() -> {
                        details.setManualCardData(manualCardData.getPan(), manualCardData.getExpirationDate(), manualCardData.getCvv());
                        onDemandInterface.startCardRead(details);
                    });
                }
            });
        } else {
            uiFramework.displayCardReadPrompt(new ECLCardReadPromptPayload(details.getCardEntryTypes(), null), details.getTransactionLanguage(), new ECLGeneralOperationListenerDefaultImplementation() {
                @Override
                public void completed(boolean success, ECLTransactionProgress eclTransactionProgress, ECCError error) {
                    // Any completion of the card read prompt, whatever success or error it
                    // carries, cancels the plugin's card read through the dispatcher.
                    dispatcher.postRunnable(onDemandInterface::cancelCardRead);
                }
            });
            // The read starts on a new plain thread, not the dispatcher. Its result still comes
            // back through the operation listener, which posts to the dispatcher.
            new Thread(() -> onDemandInterface.startCardRead(details)).start();
        }

    }

    @Override
    public void retrieveSignature(CardReaderStateMachine.RetrieveSignatureStateListener listener) {
        ECLUiFramework eclUiFramework = ECLCommerce.getUiFramework();
        if (eclUiFramework != null) {
            commerceLogger.info("PluginCardReader: retrieveSignature");
            eclUiFramework.displaySignatureCapturePrompt(new ECLLanguageInformation(ECLLanguageCode.ENGLISH, ECLCountryCode.US), new ECLGeneralOperationWithReturnPayloadListenerDefaultImplementation() {
                @Override
                public void completedWithPayloadReturned(boolean success, ECLTransactionProgress eclTransactionProgress, ECCError error, Object payload) {
                    // A returned payload is cast to ECLSignatureData and provided. A completion
                    // without a payload dismisses the prompt and fails with the given error.
                    handleSignature(success, eclTransactionProgress, error, (ECLSignatureData) payload);

                }

                @Override
                public void completed(boolean success, ECLTransactionProgress eclTransactionProgress, ECCError error) {
                    eclUiFramework.finishDisplaying();
                    listener.failed(error);
                }

                public void handleSignature(boolean success, ECLTransactionProgress eclTransactionProgress, ECCError error, ECLSignatureData signatureData) {
                    eclUiFramework.finishDisplaying();
                    listener.providedSignature(signatureData);
                    listener.completed();
                }
            });
        } else {
            listener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature));
        }

    }

    @Override
    public void retrieveUserInput(CardReaderStateMachine.RetrieveUserInputStateListener listener, ECLCardReaderUserInputType userInputType) {
        ECLUiFramework eclUiFramework = ECLCommerce.getUiFramework();
        if (eclUiFramework != null) {
            commerceLogger.info("PluginCardReader ({}): retrieveUserInput - {}", providerType, userInputType);
            // Only a phone number prompt is shown, whatever the requested input type
            ECLNumberInputPayload payload = new ECLNumberInputPayload("PhoneNumber", "Phone Number", ECLNumberInputPayload.NumberInputType.NUMBER, 10, 10);
            // The prompt result is cast to String and provided as the user input. A completion
            // without a payload dismisses the prompt and fails the listener with its error.
            eclUiFramework.displayPhoneNumberPrompt(payload, new ECLLanguageInformation(ECLLanguageCode.ENGLISH, ECLCountryCode.US), new ECLGeneralOperationWithReturnPayloadListener() {
                @Override
                public void completed(boolean success, ECLTransactionProgress eclTransactionProgress, ECCError error) {
                    eclUiFramework.finishDisplaying();
                    listener.failed(error);
                }

                @Override
                public void started(ECLTransactionProgress eclTransactionProgress) {

                }

                @Override
                public void progress(ECLTransactionProgress eclTransactionProgress) {

                }

                @Override
                public void completedWithPayloadReturned(boolean success, ECLTransactionProgress eclTransactionProgress, ECCError error, Object payload) {
                    handleUserInput(success, eclTransactionProgress, error, (String) payload);
                }

                public void handleUserInput(boolean success, ECLTransactionProgress eclTransactionProgress, ECCError error, String userInput) {
                    eclUiFramework.finishDisplaying();
                    listener.providedUserInput(userInput);
                    listener.completed();
                }
            });
        } else {
            listener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature));
        }
    }

    /**
     * Keeps an ECLCommerceError as it is and replaces any other ECCError, including null, with a
     * new error of the default code. For example, a non-commerce error in
     * handleEmvTransactionOutcomeError becomes ECLTransactionResponseBad.
     */
    private ECLCommerceError toCommerceError(ECCError error, ECLCommerceError.Codes defaultCode) {
        return error instanceof ECLCommerceError ? (ECLCommerceError) error : new ECLCommerceError(defaultCode);
    }
}
