/*
 * Connects a card reader driven through IngenicoRbaWrapper to the commerce card-reader interface.
 * Connect, disconnect, update, configuration, key, MAC, reboot and prompt requests go to the
 * wrapper, and wrapper callbacks become calls on state-machine listeners. Most one-shot operations
 * add a listener to the shared operations or update proxy, post the wrapper call through the
 * dispatcher, and remove that listener when it reports a result or a failure. beginTransaction
 * creates a DefaultTransactionFlow, attaches a flow listener that turns card, authorization,
 * signature and status events into commerce types, and starts the flow on the dispatcher. The
 * handle and cancel methods later send the host's answers or errors back into that flow, while
 * cached reader attributes, the last connected reason, the last progress listener and a pending
 * cancel action are shared between these calls.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLAccountType;
import com.fenterio.commerce.datatype.ECLConnectionParameter;
import com.fenterio.commerce.datatype.ECLConnectionType;
import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.ECLDeviceConnectionChangeReason;
import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.commerce.datatype.ECLEmvApplicationProviderRid;
import com.fenterio.commerce.datatype.ECLExtraChargeConfirmationOption;
import com.fenterio.commerce.datatype.ECLExtraChargeType;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLLanguageUtils;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLPaymentType;
import com.fenterio.commerce.datatype.ECLPosEntryCapability;
import com.fenterio.commerce.datatype.ECLPosEntryMode;
import com.fenterio.commerce.datatype.ECLPosEntryModeUtil;
import com.fenterio.commerce.datatype.ECLSessionKeyType;
import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.commerce.datatype.ECLTerminalCardholderInputMode;
import com.fenterio.commerce.datatype.ECLTime;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;
import com.fenterio.commerce.datatype.ECLTriState;
import com.fenterio.commerce.datatype.ECLVolumeLevel;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.commerce.ui.ECLUiFrameworkListener;
import com.fenterio.terminal.ingenico.CardReaderModes;
import com.fenterio.terminal.ingenico.ConnectivitySettings;
import com.fenterio.terminal.ingenico.IngenicoAccountType;
import com.fenterio.terminal.ingenico.IngenicoCardData;
import com.fenterio.terminal.ingenico.IngenicoCardReaderMode;
import com.fenterio.terminal.ingenico.IngenicoCardSource;
import com.fenterio.terminal.ingenico.IngenicoConfirmationResponseCode;
import com.fenterio.terminal.ingenico.IngenicoNonEmvTag;
import com.fenterio.terminal.ingenico.IngenicoPaymentType;
import com.fenterio.terminal.ingenico.IngenicoPinData;
import com.fenterio.terminal.ingenico.IngenicoPinEntryEncryptionMethod;
import com.fenterio.terminal.ingenico.IngenicoPredefinedMessageType;
import com.fenterio.terminal.ingenico.IngenicoPublicKeyData;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperException;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;
import com.fenterio.terminal.ingenico.IngenicoRestartCardReadReason;
import com.fenterio.terminal.ingenico.IngenicoSignatureRequestReason;
import com.fenterio.terminal.ingenico.IngenicoTransactionFlowSignatureRuleType;
import com.fenterio.terminal.ingenico.IngenicoTransactionType;
import com.fenterio.terminal.ingenico.PinEncryptionMethod;
import com.fenterio.terminal.ingenico.dto.IngenicoAmountVerificationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoAuthorizationResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoCardEligibilityLookupOutcome;
import com.fenterio.terminal.ingenico.dto.IngenicoCardReadRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoDccLookupOutcome;
import com.fenterio.terminal.ingenico.dto.IngenicoDeviceInformation;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvAuthorizationConfirmation;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvAuthorizationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvAuthorizationResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvExtApplicationSelectionResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoExtAccountTypeSelectionResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoExtPaymentTypeSelectionResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoExtraChargeLookupOutcome;
import com.fenterio.terminal.ingenico.dto.IngenicoGratuityEntryResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoKeysUpdateRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoMacValueCalculationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoPinEntryRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoSessionKeysLoadRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoShowPredefinedMessageRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoSignatureCaptureResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoTerminalConfiguration;
import com.fenterio.terminal.ingenico.dto.IngenicoTransactionFlowAuthorizationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoTransactionFlowAuthorizationRequestBase;
import com.fenterio.terminal.ingenico.dto.IngenicoTransactionFlowProperties;
import com.fenterio.terminal.ingenico.dto.IngenicoTransactionFlowSignatureRule;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.transaction.DefaultTransactionFlow;
import com.fenterio.terminal.ingenico.transaction.listener.IngenicoDefaultTransactionFlowListener;
import com.fenterio.terminal.ingenico.util.HexDataUtil;
import com.fenterio.terminal.ingenico.util.IngenicoTlvData;

import nornelin.util.Base64;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each override translates between commerce types and the Ingenico wrapper's types. Methods not
 * overridden here come from CardReaderImplInterfaceDefaultImplementation. The creator supplies the
 * dispatcher, the wrapper, the store-and-forward account and a connection proxy that other parties
 * may also use.
 */
class RBACardReader extends CardReaderImplInterfaceDefaultImplementation {
    private static final Logger logger = LoggerFactory.getLogger(RBACardReader.class);
    /**
     * Wraps the SLF4J logger above. The nested RetrieveIngenicoDeviceTask logs through it as well,
     * which is why it is not private.
     */
    static final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, RBACardReader.class.getName());
    /**
     * Fetched once from the commerce factories when the class loads. buildCanadaMacData uses it to
     * encode the text part of the MAC input.
     */
    private static final Base64 base64 = ECLCommerce.commerceFactories.getBase64();

    /**
     * Read as a non-EMV tag. toAuthorizationResult fetches it with getNonEmvTagValue, while the
     * two tags below are fetched with getEmvTagValue.
     */
    private static final String CONFIRMATION_RESPONSE_CODE_TAG = IngenicoNonEmvTag.CONFIRMATION_RESPONSE_CODE.getTagId();
    /**
     * Its value becomes the final status stored on the EMV outcome when the reader confirms an
     * authorization.
     */
    private static final String TRANSACTION_STATUS_TAG = "9B";
    /**
     * Its value is copied as the issuer script results onto an existing EMV outcome during
     * confirmation.
     */
    private static final String ISSUER_SCRIPT_RESULTS_TAG = "9F5B";
    private static final Charset utf8Charset = StandardCharsets.UTF_8;
    /**
     * Used by setDailyRebootTime when it receives null. With the %02d%02d pattern it is sent as
     * "0400".
     */
    private static final ECLTime defaultRebootTime = new ECLTime(4, 0);

    private final String readerName;
    /**
     * Created for each instance. One-shot operations add an RBATransactionListener to it and
     * remove that listener when done. Disconnect adapters also push ECLCardReaderDisconnected
     * through it.
     */
    private final RBAProxyOperationsListener operationsListener;
    /**
     * Supplied by the creator rather than created here. Adapters added by this class therefore
     * share the proxy with any other listeners registered on it.
     */
    private final RBAProxyConnectionListener connectionListener;
    /**
     * Created for each instance. update and updateKeys register RBAUpdateListener callbacks on it
     * and remove them when the update ends.
     */
    private final RBAProxyUpdateListener updateListener;
    /**
     * Maps each caller's disconnect listener to the adapter registered for it, so
     * removeDisconnectListener can detach that exact adapter. Because the map is keyed by
     * listener, adding the same listener a second time is ignored.
     */
    private final HashMap<CardReaderImplInterface.DisconnectListener, RBAConnectionListener> disconnectListeners;

    /**
     * Cancel decision stored by canCancelTransactionWaitingOnMagStripeOutcome and consumed by
     * cancelTransactionMaybe. cancelTransactionMaybe resets it to null after every use, so a
     * stored decision applies to one cancel only.
     */
    private DefaultTransactionFlow.CancelAction cancelAction;
    private final IngenicoRbaWrapper rbaWrapper;
    /**
     * Given to each new transaction flow in beginTransaction before the flow starts.
     */
    private final ECLStoreAndForwardAccountInterface storeAndForward;
    /**
     * Runs the wrapper calls and listener notifications that the operations below post, instead of
     * running them on the caller's thread.
     */
    private final ECLDispatcher dispatcher;
    /**
     * Cached description of the reader. It is filled by connection callbacks, by update's
     * certificate-info callback and by attribute queries that are not debug reports, and is null
     * until one of these runs. isExtraChargeLookupRequired and retrieveSignature read it without a
     * null check, so they depend on it being set.
     */
    private ECLCardReaderAttributes cardReaderAttributes;

    /**
     * The listener that most recently received forwarded status progress from a transaction flow.
     * onStatusUpdate sends progress to it, even when no transaction is active.
     */
    private StateMachineTransactionStateListener transactionListener;
    /**
     * Volatile because connection callbacks write it while getConnectedReason may read it on
     * another thread. It stays null until a connect completes or finds the device already
     * connected.
     */
    private volatile ECLDeviceConnectionChangeReason connectedReason = null;


    /**
     * Installs the operations and update proxies on the wrapper at once when a wrapper is given;
     * initialize installs the same two proxies again. The connection proxy is only stored here.
     * Adapters are added to it later by the connection methods.
     */
    RBACardReader(ECLDispatcher dispatcher,
                  IngenicoRbaWrapper rbaWrapper,
                  String readerName,
                  ECLStoreAndForwardAccountInterface storeAndForward,
                  RBAProxyConnectionListener connectionListener) {

        this.dispatcher = dispatcher;
        this.rbaWrapper = rbaWrapper;
        this.readerName = readerName;
        this.storeAndForward = storeAndForward;
        this.operationsListener = new RBAProxyOperationsListener();
        this.connectionListener = connectionListener;
        this.updateListener = new RBAProxyUpdateListener();
        this.disconnectListeners = new HashMap<>();
        this.cancelAction = null;

        // A null wrapper is tolerated here, but most other methods call rbaWrapper without a
        // check. readConfiguration is the one that guards against null.
        if (rbaWrapper != null) {
            commerceLogger.info("setting RBA operation listener to {}", this.operationsListener);
            rbaWrapper.setWrapperOperationListener(this.operationsListener);
            commerceLogger.info("setting RBA update listener to {}", this.updateListener);
            rbaWrapper.setWrapperUpdateListener(this.updateListener);
        }
    }

    @Override
    public boolean isConnectionSecured() {
        return rbaWrapper.isConnectionSecured();
    }

    /**
     * Wraps the caller's listener in an adapter on the shared connection proxy. Reconnection
     * attempts reach the caller without the connection type, and a disconnect reaches the caller
     * with its reason.
     */
    @Override
    public void addDisconnectListener(final CardReaderImplInterface.DisconnectListener disconnectListener) {
        // Adding a listener that is already registered keeps the first adapter, instead of adding
        // a second adapter that would deliver every event twice.
        if (disconnectListeners.containsKey(disconnectListener)) {
            return;
        }
        RBAConnectionListener rbaConnectionListener = new RBAConnectionListenerAdapter() {
            @Override
            public void onReconnectingDevice(ECLConnectionType connectionType) {
                disconnectListener.onReconnectingDevice();
            }

            // Pending one-shot operations are told of the disconnect through the operations proxy
            // before the caller's listener hears of it. This happens whether or not a reconnection
            // follows.
            @Override
            public void onDisconnect(boolean reconnecting, ECLDeviceConnectionChangeReason reason) {
                operationsListener.notifyDisconnected(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderDisconnected));
                disconnectListener.onDisconnect(reason);
            }
        };
        commerceLogger.info("adding {} to RBA proxy connection listener", rbaConnectionListener);
        connectionListener.addConnectionListener(rbaConnectionListener);
        // The adapter is recorded only after it is registered, so removal later finds the adapter
        // that is actually on the proxy.
        disconnectListeners.put(disconnectListener, rbaConnectionListener);
    }

    @Override
    public ECLDeviceConnectionChangeReason getConnectedReason() {
        return connectedReason;
    }

    /**
     * Detaches the adapter recorded for this listener and forgets the mapping. For a listener that
     * was never added, the lookup gives null and that null is what reaches the proxy.
     */
    @Override
    public void removeDisconnectListener(final CardReaderImplInterface.DisconnectListener disconnectListener) {
        RBAConnectionListener rbaConnectionListener = disconnectListeners.get(disconnectListener);
        if (null != connectionListener) {
            commerceLogger.info("removing {} to RBA proxy connection listener", rbaConnectionListener);
            connectionListener.removeConnectionListener(rbaConnectionListener);
        }
        disconnectListeners.remove(disconnectListener);
    }

    @Override
    public String getName() {
        return readerName;
    }

    /**
     * Returns null until the attributes have been cached by a connect, an update callback or an
     * attribute query.
     */
    @Override
    public String getSerialNumber() {
        if (cardReaderAttributes != null) {
            return cardReaderAttributes.getSerialNumber();
        }

        return null;
    }

    /**
     * Follows the same cache rule as getSerialNumber: null until the attributes are cached.
     */
    @Override
    public String getSslCertificateMarker() {
        if (cardReaderAttributes != null) {
            return cardReaderAttributes.getSslCertificateMarker();
        }

        return null;
    }

    /**
     * Only passes the new SSL keystore parameters to the wrapper. No connect call is made in this
     * method.
     */
    @Override
    public void connectWithUpdatedKeystoreInfo(final Map<ECLConnectionParameter, String> updatedKeystoreInfo) {
        rbaWrapper.updateSslConnectionParameters(updatedKeystoreInfo);
    }

    /**
     * Returns the cached attributes when present. Otherwise it asks the device, with a data reset
     * and not as a debug report, and that query also fills the cache when the conversion gives a
     * result.
     */
    @Override
    public ECLCardReaderAttributes getCurrentAttributesForInitializedCardReader() {
        if (cardReaderAttributes != null) {
            return cardReaderAttributes;
        }

        return getAttributesForInitializedCardReader(true, false);
    }

    /**
     * Blocks the calling thread while RetrieveIngenicoDeviceTask waits up to 20 seconds for the
     * wrapper. The converted attributes replace the cache unless they are null or were fetched for
     * a debug report, so a debug-report query leaves the cached attributes untouched.
     */
    @Override
    public ECLCardReaderAttributes getAttributesForInitializedCardReader(boolean isResetData, boolean isForDebugReport) {
        commerceLogger.info("RBACardReader: getAttributesForInitializedCardReader: versionInfoOnly? " + isForDebugReport);
        IngenicoDeviceInformation deviceInformation = new RetrieveIngenicoDeviceTask(rbaWrapper).retrieveDeviceInformation(isResetData, isForDebugReport);
        ECLCardReaderAttributes attributes = RBADeviceInformationToCardReaderAttributes.convert(deviceInformation);
        if ((attributes != null) && !isForDebugReport) {
            this.cardReaderAttributes = attributes;
        }

        return attributes;
    }

    /**
     * A wrapper exception is converted to a commerce error, but only its code goes into the thrown
     * exception. The wrapper's error details are not carried along.
     */
    @Override
    public boolean isUpToDate() throws ECLCommerceException {
        try {
            return rbaWrapper.isUpToDate();
        } catch (IngenicoRbaWrapperException exception) {
            IngenicoRbaWrapperError ingenicoRbaWrapperError = exception.getError();
            ECLCommerceError commerceError = RBAWrapperErrorToCommerceError.convert(ingenicoRbaWrapperError);
            throw new ECLCommerceException(commerceError.getCode());
        }
    }

    @Override
    public void readerInitialized() {
        rbaWrapper.readerInitialized();
    }

    /**
     * Completes the listener when the device connects. It fails the listener on a connection
     * failure or on a disconnect. In each of those three cases the temporary adapter removes
     * itself, so it handles one attempt.
     */
    @Override
    public void connect(final StateMachineStateListener listener) {
        commerceLogger.info("RBACardReader: connect");
        // An existing connection skips the wrapper call. The listener then completes synchronously
        // on the calling thread, and no adapter is added.
        if (rbaWrapper.isDeviceConnected()) {
            // Connected already, e.g. by a message's connection recovery: the reason is not known.
            connectedReason = ECLDeviceConnectionChangeReason.CONNECTED_UNKNOWN;
            listener.completed();
            return;
        }
        // Registered before rbaWrapper.connect so that a connection event raised during the call
        // still finds a listener. Reconnect events only report PIN_PAD_RECONNECT progress and
        // leave the adapter in place.
        connectionListener.addConnectionListener(new RBAConnectionListenerAdapter() {
            @Override
            public void onReconnectingDevice(ECLConnectionType connectionType) {
                listener.progress(ECLTransactionProgress.PIN_PAD_RECONNECT);
            }

            @Override
            public void onDeviceConnect(
                    ECLCardReaderAttributes attributes, ConnectivitySettings connectivitySettings, ECLDeviceConnectionChangeReason reason) {
                // The attributes that come with the event replace the cache, so getSerialNumber
                // and the other getters describe the device that just connected.
                cardReaderAttributes = attributes;
                connectedReason = reason;
                listener.completed();
                connectionListener.removeConnectionListener(this);
            }

            @Override
            public void onDeviceConnectFailure(ECLCommerceError error) {
                // A failed connect ends this attempt, and the adapter leaves the proxy so the next
                // connect call adds a fresh one.
                listener.failed(error);
                connectionListener.removeConnectionListener(this);
            }

            @Override
            public void onDisconnect(boolean reconnecting, ECLDeviceConnectionChangeReason reason) {
                // A disconnect during the attempt fails it with ECLCardReaderDisconnected, even if
                // a reconnection is under way.
                listener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderDisconnected));
                connectionListener.removeConnectionListener(this);
            }
        });
        rbaWrapper.connect(rbaWrapper.getCurrentConnectivitySettings());
    }

    /**
     * Reinstalls the operation and update proxies, gives the wrapper a StringManager, and adds the
     * long-lived connection adapter. The listener completes at once here and, through that
     * adapter, completes again on every later device connect.
     */
    @Override
    public void initialize(final StateMachineStateListener listener) {
        commerceLogger.info("RBACardReader: initialize");
        commerceLogger.info("setting RBA operation listener to {}", operationsListener);
        rbaWrapper.setWrapperOperationListener(operationsListener);
        commerceLogger.info("setting RBA update listener to {}", updateListener);
        rbaWrapper.setWrapperUpdateListener(updateListener);
        rbaWrapper.setCommerceStringInterface(new StringManager());
        startCardReaderNotifications(listener);
        listener.completed();
    }

    /**
     * Starts the wrapper's scheduled notifications, then adds a connection adapter that stays
     * through reconnections. Each connect refreshes the cache and connectedReason and calls the
     * listener's completed again. The adapter leaves the proxy after a disconnect that is not a
     * reconnection, or after a failed reconnect.
     */
    private void startCardReaderNotifications(final StateMachineStateListener listener) {
        commerceLogger.info("starting scheduled notifications in wrapper");
        rbaWrapper.startScheduledNotificationsForInitializedCardReader();

        commerceLogger.info("setting RBA connection listener to {}", connectionListener);
        connectionListener.addConnectionListener(new RBAConnectionListenerAdapter() {
            @Override
            public void onDeviceConnect(
                    ECLCardReaderAttributes attributes, ConnectivitySettings connectivitySettings, ECLDeviceConnectionChangeReason reason) {
                cardReaderAttributes = attributes;
                connectedReason = reason;
                // Runs again on every reconnection, so the listener given to initialize must
                // accept more than one completed call.
                listener.completed();
            }

            @Override
            public void onDisconnect(boolean reconnecting, ECLDeviceConnectionChangeReason reason) {
                // During a reconnection the adapter stays, so the next onDeviceConnect can still
                // refresh the cached attributes and reason.
                if (!reconnecting) {
                    connectionListener.removeConnectionListener(this);
                }
            }

            @Override
            public void onDeviceReconnectFailure() {
                connectionListener.removeConnectionListener(this);
            }
        });
    }

    /**
     * Completion depends on the next onDisconnect event, whatever its reason and whether or not a
     * reconnection follows. The adapter is added before the wrapper call and removes itself once
     * it fires. There is no failure path, so if no disconnect event arrives the listener is not
     * called.
     */
    @Override
    public void disconnect(final StateMachineStateListener listener) {
        commerceLogger.info("RBACardReader: disconnect");
        connectionListener.addConnectionListener(new RBAConnectionListenerAdapter() {
            @Override
            public void onDisconnect(boolean reconnecting, ECLDeviceConnectionChangeReason reason) {
                listener.completed();
                connectionListener.removeConnectionListener(this);
            }
        });
        rbaWrapper.disconnect();
    }

    /**
     * Maps the wrapper's update events to state-machine callbacks, then starts the update. Reboot
     * and start notices become progress values, percentage progress goes to
     * cardReaderUpdateProgress, and the adapter removes itself on success or failure. forceUpdate
     * is logged but not passed to doDeviceUpdate.
     */
    @Override
    public void update(final CardReaderStateMachine.UpdateListener listener, boolean forceUpdate) {
        commerceLogger.info("RBACardReader: update, force = {}", forceUpdate);
        updateListener.addUpdateListener(new RBAUpdateListener() {
            @Override
            public void onDeviceRebootAfterFenterioUpdate() {
                listener.progress(ECLTransactionProgress.FENTERIO_UPDATE_REBOOT);
            }

            @Override
            public void onDeviceRebootAfterCertificateUpdate() {
                listener.progress(ECLTransactionProgress.CERTIFICATE_UPDATE_REBOOT);
            }

            @Override
            public void onDeviceRebootAfterEMVKeyUpdate() {
                listener.progress(ECLTransactionProgress.EMV_KEY_UPDATE_REBOOT);
            }

            @Override
            public void onDeviceRebootAfterFirmwareUpdate() {
                listener.progress(ECLTransactionProgress.FIRMWARE_UPDATE_REBOOT);
            }

            @Override
            public void onDeviceRebootAfterFirmwarePatch() {
                listener.progress(ECLTransactionProgress.FIRMWARE_PATCH_REBOOT);
            }

            // Stores the attributes before asking for certificate info, so the state machine's
            // reply can read the current serial number and certificate marker through the getters.
            @Override
            public void onDeviceRequiresCertificateInfo(ECLCardReaderAttributes attributes) {
                RBACardReader.this.cardReaderAttributes = attributes;
                listener.requiresCertificateInfo();
            }

            @Override
            public void onDeviceUpdateProgress(int percent, ECLCardReaderUpdateOperation updateOperation) {
                listener.cardReaderUpdateProgress(percent, updateOperation);
            }

            @Override
            public void onDeviceUpdateProgress(ECLTransactionProgress progress) {
                listener.progress(progress);
            }

            // Only FIRMWARE, FIRMWARE_PATCH and FENTERIO report a starting progress. Other update
            // types produce no callback here.
            @Override
            public void onDeviceUpdateStarting(ECLCommerceCardReaderUpdateType cardReaderUpdateType) {
                if (cardReaderUpdateType == ECLCommerceCardReaderUpdateType.FIRMWARE) {
                    listener.progress(ECLTransactionProgress.FIRMWARE_UPDATE_STARTED);
                } else if (cardReaderUpdateType == ECLCommerceCardReaderUpdateType.FIRMWARE_PATCH) {
                    listener.progress(ECLTransactionProgress.FIRMWARE_PATCH_STARTED);
                } else if (cardReaderUpdateType == ECLCommerceCardReaderUpdateType.FENTERIO) {
                    listener.progress(ECLTransactionProgress.FENTERIO_UPDATE_STARTED);
                }
            }

            @Override
            public void onDeviceUpdateFailure(ECLCommerceError error) {
                // Failure and success both remove the adapter, so each update call leaves no
                // listener behind once it finishes.
                listener.failed(error);
                updateListener.removeUpdateListener(this);
            }

            @Override
            public void onDeviceUpdateSuccess() {
                listener.completed();
                updateListener.removeUpdateListener(this);
            }
        });
        rbaWrapper.doDeviceUpdate();
    }

    /**
     * Exceptions thrown while the transaction is being set up are logged and swallowed, and the
     * listener receives no failure for them. The framework argument is not used.
     */
    @Override
    public void startTransaction(CardReader cardReader, StateMachineTransactionStateListener listener, ECLUiFrameworkListener framework, ECLCardReaderTransactionDetails transactionDetails) {
        try {
            beginTransaction(cardReader, listener, transactionDetails);
        } catch (Exception e) {
            commerceLogger.error("startTrans", e);
        }
    }

    /**
     * Converts the host's eligibility answer into the wrapper's outcome and passes it to the
     * transaction's flow. Either part may be absent: without extra-charge info, or without a
     * usable DCC token, that part of the outcome is null.
     */
    @Override
    public void handleCardEligibilityLookupOutcome(
            StateMachineTransactionStateListener listener,
            final CardReaderTransaction cardReaderTransaction, ECLCardEligibilityInfo cardEligibilityInfo) {
        commerceLogger.info("RBACardReader: handleCardEligibilityLookupOutcome");
        // The transaction must be an RBACardReaderTransaction, such as beginTransaction creates.
        // Any other type fails the cast.
        final RBACardReaderTransaction cardTransaction = (RBACardReaderTransaction) cardReaderTransaction;

        IngenicoExtraChargeLookupOutcome extraChargeLookupOutcome = null;
        ECLExtraChargeLookupOutcome xCharge = cardEligibilityInfo.getExtraChargeInfo();
        if (xCharge != null) {
            // Type, allow flag, percent, amount, total and custom attributes are carried over as
            // they are.
            extraChargeLookupOutcome = new IngenicoExtraChargeLookupOutcome(
                    xCharge.getExtraChargeType(),
                    xCharge.isAllowExtraCharge(),
                    xCharge.getExtraChargePercent(),
                    xCharge.getExtraChargeAmountInternal(),
                    xCharge.getTotalAmount(),
                    xCharge.getCustomAttributes());
        }

        IngenicoDccLookupOutcome ingenicoDccLookupOutcome = null;
        ECLDccEligibilityInfo dccInfo = cardEligibilityInfo.getDccEligibilityInfo();
        // DCC data counts only when ECLStringUtil.isNullOrEmpty, called with its second argument
        // true, finds a token. The rate and markup are unwrapped with doubleValue, so a DCC answer
        // with a token must carry both.
        if ((dccInfo != null) && !ECLStringUtil.isNullOrEmpty(dccInfo.getDccToken(), true)) {
            ingenicoDccLookupOutcome = new IngenicoDccLookupOutcome(
                    true,
                    dccInfo.getMerchantCurrency(),
                    dccInfo.getMerchantAmount(),
                    dccInfo.getCardholderCurrency(),
                    dccInfo.getCardholderAmount(),
                    dccInfo.getDccConversionRate().doubleValue(),
                    dccInfo.getDccMarkupPercent().doubleValue(),
                    dccInfo.getDccAmount().getBaseAmount());
        }

        final IngenicoCardEligibilityLookupOutcome outcome = new IngenicoCardEligibilityLookupOutcome(extraChargeLookupOutcome, ingenicoDccLookupOutcome);
        cardTransaction.getTransactionFlow().handleCardEligibilityLookupOutcome(outcome);
    }

    /**
     * Builds one RBACardReaderTransaction and one DefaultTransactionFlow per call and attaches the
     * flow's callbacks to the transaction's listener. It then fills
     * IngenicoTransactionFlowProperties from the details and, on the dispatcher, reports
     * transactionStarted before starting the flow. Each callback captures this call's transaction,
     * so a later transaction's events go to that transaction's own flow listener.
     */
    private void beginTransaction(final CardReader cardReader, StateMachineTransactionStateListener listener, ECLCardReaderTransactionDetails transactionDetails) {
        commerceLogger.info("RBACardReader: _startTransaction");

        final RBACardReaderTransaction cardTransaction = new RBACardReaderTransaction(transactionDetails);
        // The listener is stored on the transaction, so flow callbacks and later handler calls
        // reach it. handleEmvTransactionOutcome and
        // handleEmvTransactionTransportCommunicationError replace it with the listener they
        // receive.
        cardTransaction.setListener(listener);

        // The server configuration is optional. When it is present, it is pushed to the wrapper
        // before the flow is created, and later callbacks read it back through
        // rbaWrapper.getTerminalConfiguration(). The same language code is passed for both
        // language arguments.
        ECLTerminalConfiguration terminalConfiguration = transactionDetails.getServerTerminalConfiguration();
        if (terminalConfiguration != null) {
            IngenicoTerminalConfiguration config = new IngenicoTerminalConfiguration(terminalConfiguration.getLanguage().getLanguageCode(),
                    terminalConfiguration.getLanguage().getLanguageCode(),
                    terminalConfiguration.getCountryCode(),
                    terminalConfiguration.getCurrencyCode(),
                    terminalConfiguration.getDebitNetworkPreferences(),
                    terminalConfiguration.getSurchargePreference(),
                    terminalConfiguration.getServiceFeePreference(),
                    terminalConfiguration.getTerminalCardholderInputMode(),
                    terminalConfiguration.getPinlessDebitPreference());

            rbaWrapper.setTerminalConfiguration(config);
        }

        // The flow receives the store-and-forward account before it is attached to the transaction
        // and started.
        final DefaultTransactionFlow transactionFlow = rbaWrapper.createDefaultTransactionFlow();
        transactionFlow.setStoreAndForward(storeAndForward);
        cardTransaction.setTransactionFlow(transactionFlow);

        // Most callbacks below check cardReader.getActiveTransaction() and drop the event when no
        // transaction is active. onCardEligibilityLookupRequestDataAvailable, transactionFinalized
        // and onConfigurationRequiresSessionKeys forward without that check.
        transactionFlow.setTransactionFlowListener(new IngenicoDefaultTransactionFlowListener() {
            // The converted progress can be null. That null reaches the remembered listener only
            // when no transaction is active, and it is dropped while one is active.
            @Override
            public void onStatusUpdate(IngenicoRbaWrapperStatus ingenicoRbaWrapperStatus) {
                ECLTransactionProgress transactionProgress = RBAWrapperStatusToTransactionProgress.convert(ingenicoRbaWrapperStatus);
                commerceLogger.info("TransactionFlowListener: onStatusUpdate - {}", transactionProgress);

                // while a transaction is active, only progress not handled by the transaction operation is forwarded
                if (null == cardReader.getActiveTransaction()) {
                    // No active transaction: everything is forwarded to the last known listener,
                    // if there is one, null progress included.
                    if (RBACardReader.this.transactionListener != null) {
                        RBACardReader.this.transactionListener.progress(transactionProgress);
                    }
                } else if (transactionProgress != null) {
                    // Progress values that the TRANSACTION operation reports as handled are
                    // dropped here. Other values go to this transaction's listener, which also
                    // becomes the remembered listener for later status updates.
                    if (!CardReaderStateMachine.CardReaderOperation.TRANSACTION.isProgressHandled(transactionProgress)) {
                        StateMachineTransactionStateListener listener = cardTransaction.getListener();
                        if (RBACardReader.this.transactionListener != listener) {
                            RBACardReader.this.transactionListener = listener;
                        }
                        RBACardReader.this.transactionListener.progress(transactionProgress);
                    }
                }
            }

            // Forwarded without an active-transaction check. The state machine answers later
            // through handleCardEligibilityLookupOutcome.
            @Override
            public void onCardEligibilityLookupRequestDataAvailable(final ECLCardEligibilityLookupData cardEligibilityLookupData, final EnumSet<ECLCardEligibilityLookupType> lookupTypes) {
                cardTransaction.getListener().providedCardEligibilityData(cardTransaction, cardEligibilityLookupData, lookupTypes);
            }

            // The chosen application comes back through handleEmvApplicationSelection, or
            // handleEmvApplicationSelectionError ends the transaction.
            @Override
            public void onEmvExtApplicationSelectionRequired(List<ECLEmvApplication> applications) {
                if (null != cardReader.getActiveTransaction()) {
                    commerceLogger.info("RBACardReader(TransactionFlowListener): onEmvExtApplicationSelectionRequired");
                    StateMachineTransactionStateListener listener = cardTransaction.getListener();
                    listener.needsApplicationSelection(cardTransaction, applications);
                }
            }

            // Builds the commerce set one type at a time. Wrapper types without a case are
            // skipped, and a null wrapper set gives an empty set, which is still passed to the
            // listener. The choice comes back through handlePaymentTypeSelection.
            @Override
            public void onExtPaymentTypeSelectionRequired(EnumSet<IngenicoPaymentType> ingenicoPaymentTypeEnumSet) {
                if (null != cardReader.getActiveTransaction()) {
                    commerceLogger.info("RBACardReader(TransactionFlowListener): onExtPaymentTypeSelectionRequired");

                    StateMachineTransactionStateListener listener = cardTransaction.getListener();
                    EnumSet<ECLPaymentType> eclPaymentTypeEnumSet = EnumSet.noneOf(ECLPaymentType.class);
                    if (ingenicoPaymentTypeEnumSet != null) {
                        for (IngenicoPaymentType paymentType : ingenicoPaymentTypeEnumSet) {
                            switch (paymentType) {
                                case CREDIT:
                                    eclPaymentTypeEnumSet.add(ECLPaymentType.CREDIT);
                                    break;
                                case DEBIT:
                                    eclPaymentTypeEnumSet.add(ECLPaymentType.DEBIT);
                                    break;
                                case EBT_CASH_BENEFIT:
                                    eclPaymentTypeEnumSet.add(ECLPaymentType.EBT_CASH_BENEFIT);
                                    break;
                                case EBT_FOOD_STAMP:
                                    eclPaymentTypeEnumSet.add(ECLPaymentType.EBT_FOOD_STAMP);
                                    break;
                                case STORE_CHARGE:
                                    eclPaymentTypeEnumSet.add(ECLPaymentType.STORE_CHARGE);
                                    break;
                                case LOYALTY:
                                    eclPaymentTypeEnumSet.add(ECLPaymentType.LOYALTY);
                                    break;
                                case PAYPAL:
                                    eclPaymentTypeEnumSet.add(ECLPaymentType.PAYPAL);
                                default:
                                    break;
                            }
                        }
                    }
                    listener.needsPaymentTypeSelection(cardTransaction, eclPaymentTypeEnumSet);
                }
            }

            // Only CHECKING and SAVINGS carry over, and other account types are dropped. A null
            // set gives an empty one. The choice comes back through handleAccountTypeSelection.
            @Override
            public void onExtAccountTypeSelectionRequired(EnumSet<IngenicoAccountType> ingenicoAccountTypeEnumSet) {
                if (null != cardReader.getActiveTransaction()) {
                    commerceLogger.info("RBACardReader(TransactionFlowListener): onExtAccountTypeSelectionRequired");

                    StateMachineTransactionStateListener listener = cardTransaction.getListener();
                    EnumSet<ECLAccountType> eclAccountTypeEnumSet = EnumSet.noneOf(ECLAccountType.class);
                    if (ingenicoAccountTypeEnumSet != null) {
                        for (IngenicoAccountType accountType : ingenicoAccountTypeEnumSet) {
                            switch (accountType) {
                                case CHECKING:
                                    eclAccountTypeEnumSet.add(ECLAccountType.CHECKING);
                                    break;
                                case SAVINGS:
                                    eclAccountTypeEnumSet.add(ECLAccountType.SAVINGS);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    listener.needsAccountTypeSelection(cardTransaction, eclAccountTypeEnumSet);
                }
            }

            // Turns the reader's EMV authorization request into ECLEmvCardData for the host. In
            // order, it builds the card data, attaches PIN and extra-charge lookup data, and
            // copies the language, AVS and DCC choices onto the details. It then settles the
            // application provider RID and post-processes the TLV map, adding a MAC for some
            // Canadian cards, before the listener gets the card data.
            @Override
            public void onEmvAuthRequestDataAvailable(IngenicoEmvAuthorizationRequest ingenicoEmvAuthorizationRequest) {
                if (null != cardReader.getActiveTransaction()) {
                    final IngenicoEmvAuthorizationRequest request = ingenicoEmvAuthorizationRequest;
                    commerceLogger.info("RBACardReader(TransactionFlowListener): onEmvAuthRequestDataAvailable");

                    final StateMachineTransactionStateListener listener = cardTransaction.getListener();
                    // Read back from the wrapper, where this or an earlier transaction stored it.
                    // toPosEntryCapability and the post-processing step read its country code, so
                    // it must not be null.
                    final IngenicoTerminalConfiguration terminalConfiguration = rbaWrapper.getTerminalConfiguration();
                    // Card type, entry type and POS capability are derived from the request and
                    // configuration. Every cardholder verification capability value is declared,
                    // whatever the request says.
                    final ECLEmvCardData emvCardData = new ECLEmvCardData.Builder()
                            .cardType(toCardType(request.getPaymentType()))
                            .cardEntryType(toCardEntryType(request.getCardSource()))
                            .posEntryCapability(toPosEntryCapability(terminalConfiguration))
                            .terminalAvailablePinEntryMethods(EnumSet.copyOf(request.getTerminalAvailablePinEntryMethods()))
                            .tlvData(request.getTlvData())
                            .cardholderVerificationCapabilities(Arrays.asList(ECLCardholderVerificationCapability.values()))
                            .terminalOutputCapabilities(request.getTerminalOutputCapabilities())
                            .build();

                    // Fallback, authorization code, RID and dependent data format are set after
                    // the build. The POS entry capability is set again with the same value the
                    // builder received.
                    emvCardData.setFallback(request.isSwipeFallback());
                    emvCardData.setTerminalAuthorizationCode(request.getTerminalAuthorizationCode());
                    emvCardData.setPosEntryCapability(toPosEntryCapability(terminalConfiguration));
                    emvCardData.setEmvApplicationProviderRid(determineApplicationProviderRid(request.getTlvData()));
                    emvCardData.setDependentDataFormat(request.getDependentDataFormat());
                    // Copies the PIN capability, the mPOS mode and the track data format from the
                    // request; see copyAuthRequestCapabilities.
                    copyAuthRequestCapabilities(request, emvCardData);

                    // Without PIN data, no card reader PIN is set and the lookup data below
                    // carries null PIN values.
                    final IngenicoPinData pinData = request.getPinData();
                    String pinDataValue = null;
                    String pinKsnValue = null;
                    if (pinData != null) {
                        pinDataValue = pinData.getPinData();
                        pinKsnValue = pinData.getKsn();
                        // The card reader PIN gets the converted encryption method, the KSN and
                        // the encrypted PIN value.
                        emvCardData.setCardReaderPin(new ECLCardReaderPin(toEncryptionMethod(pinData.getEncryptionMethod()), pinData.getKsn(), pinDataValue));
                    }

                    // Lookup data is built from the EMV TLV string, with no extra charge and with
                    // confirmation in the POS. It reads the KSN, the TLV string and the track
                    // format from emvCardData, so it must come after the setters above.
                    emvCardData.setExtraChargeLookupData(new ECLCardEligibilityLookupData(
                            ECLCardEligibilityLookupData.ExtraChargeLookupDataType.EMV_TLV_DATA,
                            emvCardData.getKsn(),
                            emvCardData.getTlvDataAsString(),
                            emvCardData.getTrackDataFormat(),
                            ECLExtraChargeType.NONE,
                            ECLExtraChargeConfirmationOption.IN_POS,
                            pinDataValue,
                            pinKsnValue,
                            request.getPosEntryMode(),
                            toCardEntryType(request.getCardSource())));

                    emvCardData.setExtraChargeConfirmationOption(ECLExtraChargeConfirmationOption.IN_POS);

                    // Choices the cardholder made on the reader are copied onto the transaction
                    // details for the steps that follow.
                    cardTransaction.getDetails().setTransactionLanguage(request.getTransactionLanguage());
                    cardTransaction.getDetails().setAvsZipCode(request.getAvsZip());
                    cardTransaction.getDetails().setDccDecision(request.getDccDecision());

                    // The KSN is cached on the details only when it is of the sensitive-data type.
                    // Other values, null included, are skipped.
                    Object ksn = emvCardData.getTlvKsn();
                    if (ksn instanceof ECCSensitiveDataInterface) {
                        cardTransaction.getDetails().cacheIssuerEncryptedPinKsnSensitiveData((ECCSensitiveDataInterface) ksn);
                    }

                    // The RID is settled once per transaction, so a value that is already set and
                    // is not UNSET is kept. Without TLV data it becomes UNKNOWN, and the tags are
                    // not stored on the transaction.
                    HashMap<String,String> tlvHashMap = emvCardData.getTlvData();
                    if ((null == cardTransaction.getDetails().getApplicationProviderRid())
                            || (cardTransaction.getDetails().getApplicationProviderRid() == ECLEmvApplicationProviderRid.UNSET)) {
                        if (null == tlvHashMap) {
                            // no tlv data? blow it out
                            cardTransaction.getDetails().setApplicationProviderRid(ECLEmvApplicationProviderRid.UNKNOWN);
                        } else {
                            // Derived from the request's TLV data in the same way as the RID
                            // stored on emvCardData. The tag map is stored on the transaction next
                            // to it.
                            cardTransaction.getDetails().setApplicationProviderRid(determineApplicationProviderRid(request.getTlvData()));
                            cardTransaction.setTags(tlvHashMap);
                        }
                    }

                    // if CAN then add Mac related to tlv data flow here
                    postProcessEmvAuthRequestTlvData(
                            terminalConfiguration,
                            emvCardData.getCardEntryType(),
                            cardTransaction.getDetails().getApplicationProviderRid(),
                            tlvHashMap,
                            new PostProcessEmvAuthRequestTlvDataListener() {
                                @Override
                                public void onPostProcessEmvAuthRequestTlvDataCompleted(HashMap<String, String> tagsWithCanMac) {
                                    // A different map instance replaces the entries of tlvHashMap
                                    // and is pushed back into emvCardData. When the same instance
                                    // comes back, tags added to it, such as the MAC, are already
                                    // in place. A failure while setting the tags is only logged.
                                    if (tagsWithCanMac != tlvHashMap) {
                                        tlvHashMap.clear();
                                        tlvHashMap.putAll(tagsWithCanMac);

                                        try {
                                            emvCardData.setTlvData(tlvHashMap);
                                        } catch (Exception e) {
                                            commerceLogger.error("set tags", e);
                                        }
                                    }
                                    // Entry type and bypass flags go on the details before
                                    // providedEMVCardData, so they are already set when the
                                    // listener receives the card data.
                                    cardTransaction.getDetails().setCardEntryType(emvCardData.getCardEntryType());
                                    // The bypass helpers only set flags. Neither one clears a flag
                                    // that is already on the details.
                                    applyBypassCreditSurcharge(cardTransaction, request.getBypassSurcharge());
                                    applyBypassDcc(cardTransaction, request.isBypassDCC());
                                    // The host receives the card data only after the TLV map is
                                    // final.
                                    listener.providedEMVCardData(cardTransaction, emvCardData);
                                }

                                // A MAC failure ends the transaction as an external failure before
                                // the host has seen any card data.
                                @Override
                                public void onPostProcessEmvAuthRequestTlvDataFailed(ECCError error) {
                                    handleErrorBeforeInteraction(listener, cardTransaction, error);
                                }

                                @Override
                                public void onPostProcessEmvAuthRequestTlvDataProgress(ECLTransactionProgress progress) {
                                    listener.progress(progress);
                                }
                            });
                }
            }

            // Calls the end listener at once with the map unchanged unless three things hold: the
            // terminal is Canadian, the RID is INTERAC and usesDukptForEntry is true. In that case
            // a CANADA MAC is first calculated on the reader. Example: a US terminal with any card
            // completes at once, while a CA terminal with an INTERAC contact card goes through
            // calculateMacValue.
            private void postProcessEmvAuthRequestTlvData(
                    IngenicoTerminalConfiguration terminalConfiguration,
                    ECLCardEntryType cardEntryType,
                    ECLEmvApplicationProviderRid applicationProviderRid,
                    final HashMap<String, String> tlvHashMap,
                    final PostProcessEmvAuthRequestTlvDataListener endListener) {
                if (terminalConfiguration.getCountryCode() != ECLCountryCode.CA) {
                    endListener.onPostProcessEmvAuthRequestTlvDataCompleted(tlvHashMap);
                } else if (applicationProviderRid != ECLEmvApplicationProviderRid.INTERAC) {
                    endListener.onPostProcessEmvAuthRequestTlvDataCompleted(tlvHashMap);
                } else if (!usesDukptForEntry(cardEntryType, terminalConfiguration)) {
                    endListener.onPostProcessEmvAuthRequestTlvDataCompleted(tlvHashMap);
                } else {
                    // The MAC input comes from the reference number, authorized amount,
                    // authorization code and track 2 tags of the request. The amount tag must hold
                    // decimal digits for Long.parseLong.
                    final ECCSensitiveDataInterface macData = buildCanadaMacData(
                            terminalConfiguration,
                            tlvHashMap.get("37"),
                            tlvHashMap.get("9F02"),
                            tlvHashMap.get("38"),
                            tlvHashMap.get("57"));

                    // Passed as pre-encoded, because buildCanadaMacData already base64-encodes the
                    // text part of the input.
                    calculateMacValue(ECLMacValueData.MacType.CANADA, macData, true, new CardReaderStateMachine.CalculateMacValueStateListener() {
                        @Override
                        public void calculatedMacValue(ECLMacValueData macValueData) {
                            // The MAC value is put under tag "36". The MAC KSN is put under "39"
                            // only when it is present and not empty. The same map is then passed
                            // on.
                            tlvHashMap.put("36", macValueData.getMacValue().getData());
                            ECCSensitiveDataInterface macKsn = macValueData.getMacKsn();
                            if (macKsn != null) {
                                String macKsnData = macKsn.getData();
                                if (macKsnData != null && !macKsnData.isEmpty()) {
                                    tlvHashMap.put("39", macKsnData);
                                }
                            }
                            endListener.onPostProcessEmvAuthRequestTlvDataCompleted(tlvHashMap);
                        }

                        @Override
                        public void failed(ECCError error) {
                            endListener.onPostProcessEmvAuthRequestTlvDataFailed(error);
                        }

                        @Override
                        public void progress(ECLTransactionProgress progress) {
                            endListener.onPostProcessEmvAuthRequestTlvDataProgress(progress);
                        }

                        // Only the result, failure and progress callbacks matter here. These four
                        // lifecycle callbacks do nothing.
                        @Override
                        public void alreadyThere() {

                        }

                        @Override
                        public void completed() {

                        }

                        @Override
                        public void inProgress() {

                        }

                        @Override
                        public void started() {

                        }
                    });
                }
            }

            // Reconciles the reader's final EMV confirmation with the outcome from authorization,
            // then passes that outcome to the listener.
            @Override
            public void onEmvAuthConfirmationDataAvailable(IngenicoEmvAuthorizationConfirmation ingenicoEmvAuthorizationConfirmation) {
                if (null != cardReader.getActiveTransaction()) {
                    final IngenicoTlvData tlvData = ingenicoEmvAuthorizationConfirmation.getTlvData();
                    // Null when the host has not yet supplied an outcome for this transaction.
                    ECLCardTransactionOutcome transactionOutcome = cardTransaction.getOutcome();

                    if (null != tlvData) {
                        commerceLogger.debug("tlv: {}", translateTlvToString(tlvData));

                        String transactionStatus = tlvData.getEmvTagValue(TRANSACTION_STATUS_TAG);

                        // Check if the current issuer script request was successful or not.
                        ECLTransactionAuthorizationResult transactionResult = toAuthorizationResult(tlvData);

                        // If transactionOutcome object was not initialized in the authorization step, initialize it here
                        // Information regarding the result of the issuer scripts should be set at this point.
                        if (null == transactionOutcome) {
                            // With no outcome yet, a new EMV outcome is built from the
                            // confirmation. It uses the current time, the final status, the
                            // application data, the masked PAN and the card entry type, and is
                            // stored on the transaction.
                            ECLEmvCardTransactionOutcome emvOutcome = new ECLEmvCardTransactionOutcome(transactionResult, new Date(), transactionStatus);
                            transactionOutcome = emvOutcome;
                            emvOutcome.setApplicationAid(tlvData.getApplicationAid())
                                    .setApplicationName(tlvData.getApplicationLabel())
                                    .setDebitAccountType(tlvData.getInteracCardAccountTypeForCommerce())
                                    .setApplicationPan(tlvData.getMaskedPan());
                            transactionOutcome.setCardEntryType(toCardEntryType(ingenicoEmvAuthorizationConfirmation.getCardSource()));

                            cardTransaction.setOutcome(transactionOutcome);
                        } else {
                            // If the authorization was approved but the confirmation was not, reverse it when allowed, otherwise keep it approved.
                            if (transactionOutcome instanceof ECLEmvCardTransactionOutcome) {
                                ECLEmvCardTransactionOutcome emvTransaction = ((ECLEmvCardTransactionOutcome) transactionOutcome);

                                // Example: the host approved but the reader confirms DECLINED. If
                                // reversal is allowed, the outcome is reversed with the reader's
                                // result; if not, its result is set back to APPROVED.
                                if (transactionOutcome.isApproved() && (ECLTransactionAuthorizationResult.APPROVED != transactionResult)) {
                                    if (cardTransaction.getDetails().isReverseAllowed()) {
                                        emvTransaction.reverse(transactionResult);
                                    } else {
                                        transactionOutcome.updateResult(ECLTransactionAuthorizationResult.APPROVED);
                                    }
                                } else if (transactionOutcome.isApproved() && (ECLTransactionAuthorizationResult.APPROVED != transactionResult
                                        || !transactionOutcome.isPartialOrOfflineApproval())) {
                                    // Reached when the host approved and the reader also returned
                                    // APPROVED. The result is updated to APPROVED unless the
                                    // outcome is a partial or offline approval, which is left as
                                    // it is. An outcome that was not approved keeps its result.
                                    transactionOutcome.updateResult(transactionResult);
                                }
                                // Final status and issuer script results are recorded on every
                                // existing EMV outcome, whatever happened to its result above.
                                emvTransaction.setIccFinalTsi(transactionStatus);
                                String scriptResults = tlvData.getEmvTagValue(ISSUER_SCRIPT_RESULTS_TAG);
                                emvTransaction.setIccIssuerScriptResults(scriptResults);
                            } else {
                                commerceLogger.warn("outcome not for emv");
                            }
                        }
                    } else {
                        commerceLogger.warn("NULL tlv data");
                    }

                    // Also called when the TLV data was null or the outcome is not an EMV outcome.
                    // In those cases the outcome passed may be null.
                    cardTransaction.getListener().providedAuthorizationConfirmation(cardTransaction, transactionOutcome);
                }
            }

            // Signature data from the reader is wrapped as RBA_LEGACY_BASE64 and reported against
            // the current outcome.
            @Override
            public void onSignatureCaptureDataAvailable(IngenicoSignatureCaptureResponse ingenicoSignatureCaptureResponse) {
                if (null != cardReader.getActiveTransaction()) {
                    commerceLogger.info("RBACardReader(TransactionFlowListener): onSignatureCaptureDataAvailable");

                    StateMachineTransactionStateListener listener = cardTransaction.getListener();
                    listener.signatureProvided(cardTransaction, cardTransaction.getOutcome(),
                            new ECLSignatureData(ECLSignatureData.Format.RBA_LEGACY_BASE64, ingenicoSignatureCaptureResponse.getSignatureData()));
                }
            }

            @Override
            public void onSignatureRequired(IngenicoSignatureRequestReason ingenicoSignatureRequestReason) {
                if (null != cardReader.getActiveTransaction()) {
                    commerceLogger.info("RBACardReader(TransactionFlowListener): onSignatureRequired");

                    StateMachineTransactionStateListener listener = cardTransaction.getListener();
                    // Reasons without a case stay UNKNOWN.
                    ECLSignatureRequestReason signatureRequestReason = ECLSignatureRequestReason.UNKNOWN;
                    switch (ingenicoSignatureRequestReason) {
                        case CVM_REQUIRED_DEVICE_CAPTURE_CANCELLED:
                            signatureRequestReason = ECLSignatureRequestReason.CVM_REQUIRED_DEVICE_CAPTURE_CANCELLED;
                            break;
                        case CVM_REQUIRED_DEVICE_CAPTURE_ERROR:
                            signatureRequestReason = ECLSignatureRequestReason.CVM_REQUIRED_DEVICE_CAPTURE_ERROR;
                            break;
                        case CVM_REQUIRED_DEVICE_CAPTURE_NOT_SUPPORTED:
                            signatureRequestReason = ECLSignatureRequestReason.CVM_REQUIRED_DEVICE_CAPTURE_NOT_SUPPORTED;
                            break;
                    }

                    // A cancelled device capture is reported as a cancelled signature, not as a
                    // request for a signature. The other reasons ask the listener to collect one.
                    if (signatureRequestReason == ECLSignatureRequestReason.CVM_REQUIRED_DEVICE_CAPTURE_CANCELLED) {
                        listener.signatureProvided(cardTransaction, cardTransaction.getOutcome(), ECLSignatureData.createCancelledSignature());
                    } else {
                        listener.signatureRequired(cardTransaction, cardTransaction.getOutcome(), signatureRequestReason);
                    }
                }
            }

            @Override
            public void onGratuityEntryAvailable(IngenicoGratuityEntryResponse ingenicoGratuityEntryResponse) {
                if (null != cardReader.getActiveTransaction()) {
                    commerceLogger.info("RBACardReader(TransactionFlowListener): onGratuityEntryAvailable");

                    StateMachineTransactionStateListener listener = cardTransaction.getListener();
                    listener.gratuityAmountProvided(cardTransaction, ingenicoGratuityEntryResponse.getGratuityAmount());
                }
            }

            // Reports the stored outcome as completed, then completes the listener.
            @Override
            public void onEmvTransactionCompleted() {
                if (null != cardReader.getActiveTransaction()) {
                    StateMachineTransactionStateListener listener = cardTransaction.getListener();
                    listener.transactionCompleted(cardTransaction, cardTransaction.getOutcome());
                    listener.completed();
                }
            }

            // Converts the wrapper error and attaches it to any existing outcome, reversing an
            // approved EMV outcome. With an outcome, the listener gets transactionCompleted;
            // without one, it gets transactionFailed. completed follows in both cases.
            @Override
            public void onEmvTransactionFailed(IngenicoRbaWrapperError ingenicoRbaWrapperError) {
                if (null != cardReader.getActiveTransaction()) {
                    commerceLogger.debug("RBACardReader.onEmvTransactionFailed error: {}", ingenicoRbaWrapperError);
                    ECLCommerceError commerceError = RBAWrapperErrorToCommerceError.convert(ingenicoRbaWrapperError);
                    ECLTransactionOutcome outcome = cardTransaction.getOutcome();
                    StateMachineTransactionStateListener listener = cardTransaction.getListener();

                    if (outcome != null) {
                        outcome.setError(commerceError);
                        if (outcome instanceof ECLEmvCardTransactionOutcome) {
                            ECLEmvCardTransactionOutcome emvCardTransaction = ((ECLEmvCardTransactionOutcome) outcome);
                            if (ECLTransactionAuthorizationResult.isApproved(outcome.getAuthorizationResult())) {
                                emvCardTransaction.reverse();
                            }
                        }
                        listener.transactionCompleted(cardTransaction, cardTransaction.getOutcome());

                    } else {
                        listener.transactionFailed(cardTransaction, commerceError);
                    }
                    listener.completed();
                }
            }

            // This and the other ignored-response callbacks below only log. No listener is told.
            @Override
            public void onIgnoredCardEligibilityLookupOutcome() {
                commerceLogger.debug("Extra Charge lookup Outcome not accepted");
            }

            @Override
            public void onIgnoredEmvExtApplicationSelectionResponse() {
                commerceLogger.debug("EMV External Application Selection Response Not Accepted");
            }

            @Override
            public void onIgnoredExtPaymentTypeSelectionResponse() {
                commerceLogger.debug("External Payment Type Selection Response Not Accepted");
            }

            @Override
            public void onIgnoredExtAccountTypeSelectionResponse() {
                commerceLogger.debug("External Account Type Selection Response Not Accepted");
            }

            @Override
            public void onIgnoredAuthResponse() {
                commerceLogger.debug("auth response not accepted");
            }

            @Override
            public void onIgnoredEmvTransactionStart() {
                commerceLogger.debug("start txn not accepted");
            }

            @Override
            public void onIgnoredEmvTransactionEnd() {
                commerceLogger.debug("end txn not accepted");
            }

            // The listener receives the fallback chosen by ECLLanguageUtils, not the reader's
            // value as it arrived.
            @Override
            public void onLanguageChangedOnCardReader(ECLLanguageInformation newLanguage) {
                if (null != cardReader.getActiveTransaction()) {
                    commerceLogger.info("RBACardReader(TransactionFlowListener): onLanguageChangedOnCardReader");
                    StateMachineTransactionStateListener listener = cardTransaction.getListener();
                    if (null != listener) {
                        newLanguage = ECLLanguageUtils.getFallbackLanguage(newLanguage);
                        listener.cardReaderLanguageChanged(newLanguage);
                    }
                }
            }

            // Forwarded without an active-transaction check.
            @Override
            public void transactionFinalized() {
                commerceLogger.debug("transaction finalized");
                cardTransaction.getListener().transactionFinalized(cardTransaction);
            }

            // Builds ECLMagStripeCardData for a card read outside the EMV path. Entry type, POS
            // capability and entry mode come first, and card presence is derived from the entry
            // mode. PIN, track, cardholder and account data are then copied before the host
            // receives the card data.
            @Override
            public void onAuthRequestDataAvailable(IngenicoTransactionFlowAuthorizationRequest ingenicoTransactionFlowAuthorizationRequest) {
                if (null != cardReader.getActiveTransaction()) {
                    final IngenicoTransactionFlowAuthorizationRequest request = ingenicoTransactionFlowAuthorizationRequest;
                    final IngenicoCardData cardData = request.getCardData();
                    // The card source sets the entry type for both the card data and the lookup
                    // data below.
                    final ECLCardEntryType cardEntryType = toCardEntryType(cardData.getCardSource());
                    final IngenicoTerminalConfiguration terminalConfiguration = rbaWrapper.getTerminalConfiguration();
                    final ECLPosEntryCapability posEntryCapability = toPosEntryCapability(terminalConfiguration);
                    final ECLPosEntryMode posEntryMode = request.getPosEntryMode();
                    final ECLMagStripeCardData magStripeCardData = new ECLMagStripeCardData(
                            cardEntryType,
                            posEntryCapability,
                            posEntryMode,
                            ECLPosEntryModeUtil.determineCardPresenceFromEntryMode(posEntryMode));

                    // Any payment type other than DEBIT is reported as CREDIT; see toCardType.
                    magStripeCardData.setCardType(toCardType(request.getPaymentType()));
                    magStripeCardData.setCardEncryptionFormat(cardData.getCardEncryptionFormat());
                    magStripeCardData.setCardholderVerificationCapabilities(Arrays.asList(ECLCardholderVerificationCapability.values()));
                    magStripeCardData.setTerminalOutputCapabilities(request.getTerminalOutputCapabilities());

                    copyAuthRequestCapabilities(request, magStripeCardData);

                    String pinDataValue = null;
                    String pinKsnValue = null;
                    final IngenicoPinData pinData = request.getPinData();
                    if (pinData != null) {
                        pinDataValue = pinData.getPinData();
                        pinKsnValue = pinData.getKsn();
                        ECLEncryptionMethod encryptionMethod = toEncryptionMethod(pinData.getEncryptionMethod());
                        magStripeCardData.setCardReaderPin(new ECLCardReaderPin(encryptionMethod, pinKsnValue, pinDataValue));
                    }

                    magStripeCardData.setFallback(cardData.isSwipeFallback());
                    // The encrypted combined track data also feeds the extra-charge lookup data
                    // further down.
                    magStripeCardData.setEncryptedCombineTrackData(cardData.getTrackAllEncrypted());
                    magStripeCardData.setEncryptedTrack1Data(cardData.getTrack1encrypted());
                    magStripeCardData.setTrack1Data(cardData.getTrack1());
                    magStripeCardData.setEncryptedTrack2Data(cardData.getTrack2encrypted());

                    // A null expiry date leaves the card data's default value in place.
                    String expiryDate = cardData.getExpirationDate();
                    if (expiryDate != null) {
                        magStripeCardData.setExpirationDate(expiryDate);
                    }

                    magStripeCardData.setFirstName(cardData.getCardholderFirstName());
                    magStripeCardData.setLastName(cardData.getCardholderLastName());
                    magStripeCardData.setKsn(cardData.getEncryptionKsn());
                    magStripeCardData.setMaskedPan(cardData.getPan());
                    magStripeCardData.setServiceCode(cardData.getServiceCode());
                    magStripeCardData.setEncryptedCvv(cardData.getCvv());

                    // Account types other than CHECKING and SAVINGS, or no account type at all,
                    // leave the account type unset.
                    if (request.getAccountType() != null) {
                        switch (request.getAccountType()) {
                            case CHECKING:
                                magStripeCardData.setAccountType(ECLAccountType.CHECKING);
                                break;

                            case SAVINGS:
                                magStripeCardData.setAccountType(ECLAccountType.SAVINGS);
                                break;

                            default:
                                break;
                        }
                    }

                    cardTransaction.getDetails().setTransactionLanguage(request.getTransactionLanguage());
                    cardTransaction.getDetails().setAvsZipCode(request.getAvsZip());
                    cardTransaction.getDetails().setDccDecision(request.getDccDecision());

                    ECLTerminalCardholderInputMode terminalCardholderInputMode = cardTransaction.getDetails().getTerminalCardholderInputMode();
                    // Example: on a model other than s3000 with an input mode other than IN_POS,
                    // the request's extra-charge info goes onto the details. Otherwise, lookup
                    // data is built from the encrypted combined track data, with confirmation in
                    // the POS.
                    if (isExtraChargeLookupRequired(terminalCardholderInputMode)) {
                        cardTransaction.getDetails().setExtraChargeInfo(request.getExtraChargeInfo());
                    } else {
                        magStripeCardData.setExtraChargeLookupData(new ECLCardEligibilityLookupData(
                                ECLCardEligibilityLookupData.ExtraChargeLookupDataType.ENCRYPTED_TRACK_DATA,
                                magStripeCardData.getKsn(),
                                magStripeCardData.getEncryptedCombineTrackData(),
                                request.getTrackDataFormat(),
                                ECLExtraChargeType.NONE,
                                ECLExtraChargeConfirmationOption.IN_POS,
                                pinDataValue,
                                pinKsnValue,
                                posEntryMode,
                                cardEntryType));
                        magStripeCardData.setExtraChargeConfirmationOption(ECLExtraChargeConfirmationOption.IN_POS);
                    }

                    // Only the surcharge bypass is copied on this path. The DCC bypass is applied
                    // in the EMV path.
                    applyBypassCreditSurcharge(cardTransaction, request.getBypassSurcharge());
                    cardTransaction.getListener().providedMagStripeCardData(cardTransaction, magStripeCardData);
                }
            }

            // Forwarded without an active-transaction check. The listener is asked to supply the
            // listed session key types.
            @Override
            public void onConfigurationRequiresSessionKeys(EnumSet<ECLSessionKeyType> sessionKeyTypes) {
                StateMachineTransactionStateListener listener = cardTransaction.getListener();
                listener.needsConfigurationSessionKeys(cardTransaction, sessionKeyTypes);
            }
        });

        // The properties are filled from the details here. The flow receives them when the
        // dispatcher runs startTransaction below.
        IngenicoTransactionFlowProperties transactionFlowProperties = new IngenicoTransactionFlowProperties();
        transactionFlowProperties.setOrigin(transactionDetails.getOrigin());
        transactionFlowProperties.setSkipAmountOnCardEntryPrompt(transactionDetails.getSkipAmountOnCardEntryPrompt());
        transactionFlowProperties.setSupportedCardReaderModes(toCardReaderModes(transactionDetails));
        // The details' total becomes the flow's base amount.
        transactionFlowProperties.setTransactionBaseAmount(transactionDetails.getTotal());
        // The commerce type is mapped for the reader and is also kept unmapped for the flow. Types
        // without a mapping default to SALE; see toIngenicoTransactionType.
        transactionFlowProperties.setTransactionType(toIngenicoTransactionType(transactionDetails.getType()));
        transactionFlowProperties.setCommerceTransactionType(transactionDetails.getType());
        // AVS for manual entry is requested only when the details require it and the transaction
        // is not GET_TOKEN.
        transactionFlowProperties.setRequireAvsForManualKeyTransaction(
                transactionDetails.getRequireAvsForManualKeyTransaction() &&
                        (transactionDetails.getType() != ECLTransactionType.GET_TOKEN));
        // Example: "y" or "Y" turns the bypass on. Null, "N" or any other text leaves it off.
        String bypassCreditSurcharge = transactionDetails.getBypassCreditSurcharge();
        transactionFlowProperties.setBypassSurchargeIfAllowed((bypassCreditSurcharge != null)
                && ("Y".compareToIgnoreCase(bypassCreditSurcharge) == 0));
        transactionFlowProperties.setDccSupported(transactionDetails.isDccSupported());

        //set the tender type for Food Stamp and EBT transactions.
        if (transactionDetails.getAllowedCards().equals(EnumSet.of(ECLCardType.EBT_FOOD_STAMP))) {
            transactionFlowProperties.setAllowedPaymentTypes(EnumSet.of(IngenicoPaymentType.EBT_FOOD_STAMP));
        } else if (transactionDetails.getAllowedCards().equals(EnumSet.of(ECLCardType.EBT_CASH_BENEFIT))) {
            transactionFlowProperties.setAllowedPaymentTypes(EnumSet.of(IngenicoPaymentType.EBT_CASH_BENEFIT));
        }
        transactionFlowProperties.setOriginalTransactionAid(transactionDetails.getOriginalTransactionAid());
        transactionFlowProperties.setCardPresent(transactionDetails.getCardPresent());
        transactionFlowProperties.setReverseAllowed(transactionDetails.isReverseAllowed());
        transactionFlowProperties.setAvsZip(transactionDetails.getAvsZipCode());

        transactionFlowProperties.setTimeZone(transactionDetails.getTimeZone());
        //Set gratuity properties
        if(transactionDetails.isGratuitySupported()) {
            // Gratuity settings reach the flow only when gratuity is supported. Otherwise the
            // properties keep their defaults.
            transactionFlowProperties.setUseGratuityFlow(true);
            transactionFlowProperties.setGratuityCustomEntryAllowed(transactionDetails.isGratuityCustomAmountAllowed());
            transactionFlowProperties.setGratuityQuickValues(transactionDetails.getGratuityQuickValues());
        }

        //Set Cashback Properties
        transactionFlowProperties.setCashbackSupported(transactionDetails.isCashbackSupported());
        transactionFlowProperties.setCashBackLimit(transactionDetails.getCashbackLimit());

        // Each allowed card type adds its converted payment type to the set held by the
        // properties, including after the EBT step above. Types that convert to null are skipped.
        // Example: allowed cards of {EBT_FOOD_STAMP} give the EBT set, and then the loop adds that
        // card's conversion to it.
        if (!transactionDetails.getAllowedCards().isEmpty()) {
            for (ECLCardType dccardType : transactionDetails.getAllowedCards()) {
                IngenicoPaymentType paymentType = RBAWrapperPaymentTypeToTenderType.convert(dccardType);
                if (paymentType == null) {
                    continue;
                }
                transactionFlowProperties.getAllowedPaymentTypes().add(paymentType);
            }
        }

        // Adds the rule for non-EMV credit signatures only when the details ask for it.
        if (transactionDetails.isNonEmvCreditSignatureRequired()) {
            IngenicoTransactionFlowSignatureRule transactionFlowSignatureRule = new IngenicoTransactionFlowSignatureRule(IngenicoTransactionFlowSignatureRuleType.NON_EMV_CREDIT_SIGNATURE_REQUIRED);
            transactionFlowProperties.addTransactionFlowSignatureRule(transactionFlowSignatureRule);
        }

        transactionFlowProperties.setSignatureOption(transactionDetails.getSignatureOption());

        // The start is posted to the dispatcher. The listener hears transactionStarted before the
        // flow begins reading the card.
        dispatcher.postRunnable(new Runnable() {
            @Override
            public void run() {
                cardTransaction.getListener().transactionStarted(cardTransaction);
                transactionFlow.startTransaction(transactionFlowProperties);
            }
        });
    }

    /**
     * Reports the failure with the given commerce code and completes the listener. Only then does
     * it end the flow with the wrapper error.
     */
    final void failTransaction(
            RBACardReaderTransaction rbaCardReaderTransaction,
            DefaultTransactionFlow transactionFlow,
            ECLCommerceError.Codes errorCode,
            IngenicoRbaWrapperError ingenicoRbaWrapperError) {

        StateMachineTransactionStateListener listener = rbaCardReaderTransaction.getListener();
        listener.transactionFailed(rbaCardReaderTransaction, new ECLCommerceError(errorCode));
        listener.completed();
        transactionFlow.endTransactionWithError(ingenicoRbaWrapperError);
    }

    /**
     * Returns false for an s3000 model, matched without regard to case, whatever the input mode.
     * For other models a lookup is needed unless the input mode is IN_POS. The cached attributes
     * and their model must be set.
     */
    private boolean isExtraChargeLookupRequired(ECLTerminalCardholderInputMode terminalCardholderInputMode) {
        if (0 == cardReaderAttributes.getModel().compareToIgnoreCase("s3000")) {
            return false;
        }

        return (terminalCardholderInputMode != ECLTerminalCardholderInputMode.IN_POS);
    }

    /**
     * Example: an EMV contact read returns true even without any configuration. A contactless read
     * returns true only when the terminal's PIN encryption method is DUKPT.
     */
    private boolean usesDukptForEntry(ECLCardEntryType cardEntryType, IngenicoTerminalConfiguration terminalConfiguration) {
        if (cardEntryType == ECLCardEntryType.EMV_CONTACT) return true;

        return ((terminalConfiguration != null) &&
                (terminalConfiguration.getPinEncryptionMethod() == PinEncryptionMethod.DUKPT));
    }

    /**
     * Without PIN support on the reader, the card data is marked PIN-incapable with no PIN length.
     * With it, only the PIN length capability is copied, and the PIN entry capability keeps the
     * value the card data already has.
     */
    private void copyAuthRequestCapabilities(IngenicoTransactionFlowAuthorizationRequestBase authRequest, ECLCardData cardData) {
        if (!authRequest.supportPinEntryOnCardReader()) {
            cardData.setPinEntryCapability(ECLCardReaderPinEntryCapability.PIN_INCAPABLE);
            cardData.setPinLengthCapability(ECLCardReaderPinLengthCapability.NONE);
        } else {
            cardData.setPinLengthCapability(authRequest.getPinLengthCapability());
        }

        cardData.setMposAcceptanceDevice(authRequest.getMPosAcceptanceDeviceMode());
        cardData.setTrackDataFormat(authRequest.getTrackDataFormat());
    }

    /**
     * Copies each EMV tag into a plain map and asks TlvDictionaryTranslator for a text form. Null
     * input gives null.
     */
    private String translateTlvToString(IngenicoTlvData emvTlvData) {
        String tlvDataString = null;
        if (emvTlvData != null) {
            Set<String> originalKeys = emvTlvData.getEmvTags();
            Map<String,String> tlvData = new HashMap<>();
            for (String key : originalKeys) {
                tlvData.put(key, emvTlvData.getEmvTagValue(key));
            }

            try {
                // A translation error is swallowed and the result stays null.
                tlvDataString = TlvDictionaryTranslator.translateToString(tlvData);
            } catch (Exception e) {
                // continue without
            }
        }

        return tlvDataString;
    }

    /**
     * Only DEBIT maps to DEBIT. Every other payment type, EBT included, becomes CREDIT.
     */
    private ECLCardType toCardType(IngenicoPaymentType paymentType) {
        // doesn't handle EBT, but at least we won't say DEBIT for EBT
        ECLCardType cardType;
        if (paymentType == IngenicoPaymentType.DEBIT) {
            cardType = ECLCardType.DEBIT;
        } else {
            cardType = ECLCardType.CREDIT;
        }
        return cardType;
    }

    /**
     * Null card data gives null. Swipes are split on swipe fallback and contact chip reads on
     * contact fallback. Sources without a case give NO_MATCH. Example: SWIPE2 with swipe fallback
     * gives EMV_CHIP_MSR_FALLBACK.
     */
    private ECLPosEntryMode toPosEntryMode(IngenicoCardData cardData) {
        if (cardData == null) {
            return null;
        }

        switch (cardData.getCardSource()) {
            case MSD_PROXIMITY:
                return ECLPosEntryMode.MSD_PROXIMITY;

            case MANUAL_ENTRY:
                return ECLPosEntryMode.MANUAL_ENTRY_PRESENCE_UNKNOWN;

            case SWIPE:
            case SWIPE2:
                if (cardData.isSwipeFallback()) {
                    return ECLPosEntryMode.EMV_CHIP_MSR_FALLBACK;
                } else {
                    return ECLPosEntryMode.SWIPED;
                }

            case CHIP_PROXIMITY:
                return ECLPosEntryMode.EMV_CHIP_PROXIMITY;

            case CHIP_CONTACT:
            case QUICK_CHIP_CONTACT:
                if (cardData.isEmvContactFallback()) {
                    return ECLPosEntryMode.EMV_CONTACTLESS_FALLBACK_TO_EMV_CHIP;
                } else {
                    return ECLPosEntryMode.EMV_CHIP_WITH_CVV_OR_ICVV;
                }

            default:
                return ECLPosEntryMode.NO_MATCH;
        }
    }

    /**
     * QUICK_CHIP_CONTACT is treated as ordinary EMV contact. SWIPE2, and any other source without
     * a case, becomes UNKNOWN.
     */
    private ECLCardEntryType toCardEntryType(IngenicoCardSource cardSource) {
        switch (cardSource) {
            case SWIPE:
                return ECLCardEntryType.SWIPE;
            case MANUAL_ENTRY:
                return ECLCardEntryType.MANUALLY_ENTERED;
            case MOBILE:
                return ECLCardEntryType.MOBILE;
            case MSD_PROXIMITY:
                return ECLCardEntryType.MSD_PROXIMITY;
            case CHIP_PROXIMITY:
                return ECLCardEntryType.EMV_PROXIMITY;
            case CHIP_CONTACT:
            case QUICK_CHIP_CONTACT:
                return ECLCardEntryType.EMV_CONTACT;
            default:
                return ECLCardEntryType.UNKNOWN;
        }
    }

    /**
     * Adds one reader mode for each entry type the details support. The commerce EMV types map to
     * the chip modes.
     */
    private CardReaderModes toCardReaderModes(ECLCardReaderTransactionDetails transactionDetails) {
        Set<IngenicoCardReaderMode> cardReaderModes = new HashSet<>();
        if (transactionDetails.doesSupportEntryMode(ECLCardEntryType.SWIPE))
            cardReaderModes.add(IngenicoCardReaderMode.SWIPE);
        if (transactionDetails.doesSupportEntryMode(ECLCardEntryType.MSD_PROXIMITY))
            cardReaderModes.add(IngenicoCardReaderMode.MSD_PROXIMITY);
        if (transactionDetails.doesSupportEntryMode(ECLCardEntryType.EMV_CONTACT))
            cardReaderModes.add(IngenicoCardReaderMode.CHIP_CONTACT);
        if (transactionDetails.doesSupportEntryMode(ECLCardEntryType.EMV_PROXIMITY))
            cardReaderModes.add(IngenicoCardReaderMode.CHIP_PROXIMITY);
        if (transactionDetails.doesSupportEntryMode(ECLCardEntryType.MANUALLY_ENTERED))
            cardReaderModes.add(IngenicoCardReaderMode.MANUAL_ENTRY);
        if (transactionDetails.doesSupportEntryMode(ECLCardEntryType.MOBILE))
            cardReaderModes.add(IngenicoCardReaderMode.MOBILE);
        return new CardReaderModes(cardReaderModes);
    }

    /**
     * Decodes the confirmation response code tag from hex to UTF-8 text, looks it up, and maps it
     * to a result. COMPLETED counts as APPROVED. A missing tag, or a code without a case, gives
     * UNKNOWN.
     */
    private ECLTransactionAuthorizationResult toAuthorizationResult(IngenicoTlvData tlvData) {
        ECLTransactionAuthorizationResult authResult = ECLTransactionAuthorizationResult.UNKNOWN;

        String confirmationResponseCode = hexToUtf8(tlvData.getNonEmvTagValue(CONFIRMATION_RESPONSE_CODE_TAG));
        if (null != confirmationResponseCode) {
            IngenicoConfirmationResponseCode irc = IngenicoConfirmationResponseCode.getByCode(confirmationResponseCode);

            switch (irc) {
                case APPROVED:
                    commerceLogger.debug("approved");
                    authResult = ECLTransactionAuthorizationResult.APPROVED;
                    break;

                case DECLINED:
                    commerceLogger.debug("declined");
                    authResult = ECLTransactionAuthorizationResult.DECLINED;
                    break;

                case COMPLETED:

                    // after a series of intermediate approvals, second tap and that all the issuer scripts were
                    // processed, the transaction result should be set as complete approved.
                    authResult = ECLTransactionAuthorizationResult.APPROVED;
                    break;

                case ERROR:
                    commerceLogger.debug("error");
                    authResult = ECLTransactionAuthorizationResult.SYSTEM_ERROR;
                    break;

                default:
                    break;
            }
        }

        return authResult;
    }

    /**
     * Null gives UNKNOWN, and so does any method other than MASTER_SESSION and DUKPT.
     */
    private ECLEncryptionMethod toEncryptionMethod(IngenicoPinEntryEncryptionMethod encryptionMethod) {
        ECLEncryptionMethod eclEncryptionMethod = ECLEncryptionMethod.UNKNOWN;
        if (encryptionMethod != null) {
            switch (encryptionMethod) {
                case MASTER_SESSION:
                    eclEncryptionMethod = ECLEncryptionMethod.MASTER_SESSION;
                    break;
                case DUKPT:
                    eclEncryptionMethod = ECLEncryptionMethod.DUKPT;
                    break;
                default:
                    eclEncryptionMethod = ECLEncryptionMethod.UNKNOWN;
                    break;
            }
        }
        return eclEncryptionMethod;
    }

    /**
     * Checks tags 4F, 84 and 9F06 in that order. The first tag whose value gives a recognized
     * provider wins. A present tag with an unrecognized value sets UNKNOWN, but the search
     * continues, and if no tag is present the result stays UNSET. Example: 4F unrecognized, 84
     * absent and 9F06 recognized gives the provider from 9F06.
     */
    private ECLEmvApplicationProviderRid determineApplicationProviderRid(IngenicoTlvData tlvData) {
        ECLEmvApplicationProviderRid eclEmvApplicationProviderRid = ECLEmvApplicationProviderRid.UNSET;
        for (String tag : new String[] { "4F", "84", "9F06" } ) {
            if (tlvData.getEmvTags().contains(tag)) {
                ECLEmvApplicationProviderRid value
                        = ECLEmvApplicationProviderRid.determineApplicationProviderByAid(tlvData.getEmvTagValue(tag));
                if ((value == null) || (value == ECLEmvApplicationProviderRid.UNSET) || (value == ECLEmvApplicationProviderRid.UNKNOWN)) {
                    eclEmvApplicationProviderRid = ECLEmvApplicationProviderRid.UNKNOWN;
                } else {
                    eclEmvApplicationProviderRid = value;
                    break;
                }
            }
        }

        return eclEmvApplicationProviderRid;
    }

    /**
     * Matches "Y" without regard to case. Any other value, null included, leaves the details
     * untouched.
     */
    private void applyBypassCreditSurcharge(RBACardReaderTransaction CardReaderTransaction, String bypassCreditSurcharge) {
        // if bypassing credit surcharge
        if ("Y".equalsIgnoreCase(bypassCreditSurcharge)) {
            // make sure it's set in the transaction details
            CardReaderTransaction.getDetails().setBypassCreditSurcharge("Y");
        }
    }

    /**
     * Only sets the flag. false leaves any earlier value on the details.
     */
    private void applyBypassDcc(RBACardReaderTransaction cardTransaction, boolean bypassDcc) {
        if (bypassDcc) {
            cardTransaction.getDetails().setBypassDcc(true);
        }
    }

    /**
     * Builds the CANADA MAC input. The reference number, the amount padded with zeros to 12 digits
     * and the authorization code are joined with spaces and followed by a trailing space. That
     * text is encoded as UTF-8 bytes and then base64 with flag value 2. Example: amount "1000"
     * becomes "000000001000".
     */
    private static ECCSensitiveDataInterface buildCanadaMacData(
            IngenicoTerminalConfiguration configuration,
            String tag37ReferenceNumber,
            final String tag9F02AmountAuthorizedNumeric,
            String tag38AuthorizationCode,
            final String tag57Track2Result) {
        String tag37AndAmountData = tag37ReferenceNumber + " " + String.format("%012d", Long.parseLong(tag9F02AmountAuthorizedNumeric)) + " " + tag38AuthorizationCode + " ";
        byte[] tag37AndAmountDataBytes = tag37AndAmountData.getBytes(utf8Charset);
        String tag37AndAmountDataEncoded = base64.encodeToString(tag37AndAmountDataBytes, 2);

        ECCSensitiveDataInterface macData;
        // Under DUKPT, the track 2 text is cut at its first "D" and the part before it follows the
        // encoded text between colons. Otherwise the whole track 2 text follows between
        // exclamation marks. Example: track "1234D5678" gives "<encoded>:1234:" under DUKPT and
        // "<encoded>!1234D5678!" otherwise. Under DUKPT the track must contain a "D".
        if ((configuration != null) && (configuration.getPinEncryptionMethod() == PinEncryptionMethod.DUKPT)) {
            String pan = tag57Track2Result.substring(0, tag57Track2Result.indexOf("D"));
            macData = new ECCSensitiveData(String.format("%s:%s:", tag37AndAmountDataEncoded, pan));
        } else {
            macData = new ECCSensitiveData(String.format("%s!%s!", tag37AndAmountDataEncoded, tag57Track2Result));
        }

        return macData;
    }


    /**
     * Joins the processing code, the amount padded to 12 digits, the system trace audit number,
     * the retrieval reference number and the action code with single spaces, followed by a
     * trailing space. Unlike buildCanadaMacData, the text is not base64-encoded. Example: amount
     * "250" becomes "000000000250".
     */
    private static ECCSensitiveDataInterface buildValidationMacData(String debitProcessingCode, final String macAmount, String systemTraceAuditNumber, String retrievalReferenceNumber, String actionCode) {
        String macData = debitProcessingCode + " " + String.format("%012d", Long.parseLong(macAmount)) + " " + systemTraceAuditNumber + " " + retrievalReferenceNumber + " " + actionCode + " ";
        return new ECCSensitiveData(macData);
    }

    /**
     * Returns false for a contactless EMV refund, for a null or empty tag map, or when tag 9F27 is
     * missing or blank. Otherwise it returns true only when the trimmed 9F27 value equals "00".
     */
    static boolean isTcCryptogramApproved(HashMap<String, String> tlv, RBACardReaderTransaction cardReaderTransaction, ECLCardEntryType cardEntryType) {
        if (cardEntryType == ECLCardEntryType.EMV_PROXIMITY && ECLTransactionType.isRefund(cardReaderTransaction.getDetails().getType())) {
            return false;
        }

        if (tlv == null || tlv.size() == 0)
            return false;

        String cryptogram = tlv.get("9F27");
        if (ECLStringUtil.isNullOrEmpty(cryptogram, true))
            return false;

        return cryptogram.trim().compareTo("00") == 0;
    }

    /**
     * Null stays null. Otherwise the hex text is turned into bytes, and those bytes are read as
     * UTF-8.
     */
    private String hexToUtf8(String hexString) {
        String utf8String = null;
        if (null != hexString) {
            byte[] data = HexDataUtil.hexStringToByteArray(hexString);
            utf8String = new String(data, utf8Charset);
        }
        return utf8String;
    }

    /**
     * Reports the error as an external failure, completes the listener, then ends the flow.
     * toRbaWrapperError gives GeneralError for any error, so the flow does not receive the
     * specific cause.
     */
    @Override
    public void handleErrorBeforeInteraction(StateMachineTransactionStateListener listener, CardReaderTransaction cardReaderTransaction, ECCError error) {
        commerceLogger.debug("RBACardReader: handleErrorBeforeInteraction");
        RBACardReaderTransaction cardTransaction = (RBACardReaderTransaction) cardReaderTransaction;
        listener.transactionFailedFromExternal(cardTransaction, error);
        listener.completed();
        cardTransaction.getTransactionFlow().endTransactionWithError(toRbaWrapperError(error));
    }

    /**
     * Stores the host's EMV outcome and the listener on the transaction. It then runs
     * preProcessEmvOutcome, which checks the MAC for Canadian INTERAC contact cards. On success it
     * sends the outcome to the reader as an EMV authorization response.
     */
    @Override
    public void handleEmvTransactionOutcome(StateMachineTransactionStateListener listener, final CardReaderTransaction cardReaderTransaction, final ECLEmvCardTransactionOutcome cardEmvCardTransactionOutcome) {
        commerceLogger.info("RBACardReader: handleEmvTransactionOutcome");
        final RBACardReaderTransaction cardTransaction = (RBACardReaderTransaction) cardReaderTransaction;
        cardTransaction.setListener(listener);
        cardTransaction.setOutcome(cardEmvCardTransactionOutcome);

        preProcessEmvOutcome(cardReaderTransaction, cardEmvCardTransactionOutcome, new PreProcessEmvTransactionOutcomeListener() {
            @Override
            public void onPreProcessEmvTransactionOutcomeCompleted() {
                // The response starts from the host's authorization result. Tags from the outcome
                // are added next.
                IngenicoEmvAuthorizationResponse authorizationResponse = new IngenicoEmvAuthorizationResponse(cardEmvCardTransactionOutcome.getAuthorizationResult());
                // The AMEX flag changes how EmvCardTransactionOutcomeTLVConversion builds the tag
                // map. Tags with null values are left out of the response.
                boolean isAmex = (cardReaderTransaction.getDetails().getApplicationProviderRid() == ECLEmvApplicationProviderRid.AMEX);
                Map<String, String> tlvDataMap = EmvCardTransactionOutcomeTLVConversion.toMap(cardEmvCardTransactionOutcome, isAmex);

                for (String tagToAdd : tlvDataMap.keySet()) {
                    String tlv = tlvDataMap.get(tagToAdd);
                    if (tlv != null) {
                        authorizationResponse.putEmvTagValue(tagToAdd, tlv);
                        commerceLogger.debug("RBACardReader: handleEmvTransactionOutcome - adding {} tag with {} to response", tagToAdd, tlv);
                    }
                }

                // Processing response flags and the surcharge status go to the reader along with
                // the tags.
                authorizationResponse.addAuthorizationResponseFlag(cardEmvCardTransactionOutcome.getProcessingResponseFlags());
                authorizationResponse.setSurchargeStatus(cardEmvCardTransactionOutcome.getSurchargeStatus());
                commerceLogger.debug("RBACardReader: handleEmvTransactionOutcome - adding the following response flags: {}", cardEmvCardTransactionOutcome.getProcessingResponseFlags().toString());
                cardTransaction.getTransactionFlow().sendEmvAuthResponse(authorizationResponse);
            }

            // A failed pre-check attaches the error, reverses an approved outcome, and reports
            // completion if there is an outcome or failure if there is not. It then completes the
            // listener and cancels the flow.
            @Override
            public void onPreProcessEmvTransactionOutcomeFailed(ECCError error) {
                StateMachineTransactionStateListener eventListener = cardTransaction.getListener();

                if (cardEmvCardTransactionOutcome != null) {
                    cardEmvCardTransactionOutcome.setError(error);
                    if (ECLTransactionAuthorizationResult.isApproved(cardEmvCardTransactionOutcome.getAuthorizationResult())) {
                        cardEmvCardTransactionOutcome.reverse();
                    }
                    eventListener.transactionCompleted(cardTransaction, cardEmvCardTransactionOutcome);

                } else {
                    eventListener.transactionFailed(cardTransaction, error);
                }

                eventListener.completed();
                // The flow is ended as a commerce cancel, not with the specific MAC error.
                cardTransaction.getTransactionFlow().endTransactionWithError(IngenicoRbaWrapperError.GeneralError.CancelTransactionFromCommerce);
            }

            @Override
            public void onPreProcessEmvTransactionOutcomeProgress(ECLTransactionProgress progress)
            {
                listener.progress(progress);
            }
        });
    }

    /**
     * Runs the MAC validation only for a Canadian terminal with an INTERAC EMV contact
     * transaction. Every other case completes at once. Example: a CA INTERAC contactless
     * transaction skips validation.
     */
    private void preProcessEmvOutcome(CardReaderTransaction cardReaderTransaction, final ECLEmvCardTransactionOutcome cardEmvCardTransactionOutcome, final PreProcessEmvTransactionOutcomeListener listener) {
        ECLCardReaderTransactionDetails cardDetails = ((RBACardReaderTransaction)cardReaderTransaction).getDetails();

        // Canadian Interac contact transactions need the MAC validated first
        ECLCountryCode countryCode = rbaWrapper.getTerminalConfiguration().getCountryCode();
        boolean proceed = false;
        if (countryCode == ECLCountryCode.CA) {
            proceed = (cardDetails.getApplicationProviderRid() == ECLEmvApplicationProviderRid.INTERAC &&
            		   cardDetails.getCardEntryType() == ECLCardEntryType.EMV_CONTACT);
        }

        if (proceed) {
            // The validation data is built from the host's processing code, MAC amount, audit
            // number, reference number and debit response code. The reader's MAC over it is
            // compared with the MAC value the host returned.
            final ECCSensitiveDataInterface macData = buildValidationMacData(cardEmvCardTransactionOutcome.getDebitProcessingCode(),
            		                                                         cardEmvCardTransactionOutcome.getMacAmount(),
                                                                             cardEmvCardTransactionOutcome.getSystemTraceAuditNumber(),
                                                                             cardEmvCardTransactionOutcome.getRetrievalReferenceNumber(),
                                                                             cardEmvCardTransactionOutcome.getDebitResponseCode());

            // Passed as not pre-encoded. A mismatch becomes
            // ECLCardReaderMacValueVerificationFailure on the failure path.
            validateMacValue(ECLMacValueData.MacType.CANADA, macData, false, cardEmvCardTransactionOutcome.getMacValue(), new CardReaderStateMachine.ValidateMacValueStateListener() {
                @Override
                public void validatedMacValue(boolean valid) {
                    if (valid) {
                        listener.onPreProcessEmvTransactionOutcomeCompleted();
                    } else {
                        listener.onPreProcessEmvTransactionOutcomeFailed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderMacValueVerificationFailure));
                    }
                }

                @Override
                public void failed(ECCError error) {
                    listener.onPreProcessEmvTransactionOutcomeFailed(error);
                }

                @Override
                public void progress(ECLTransactionProgress progress) {
                    listener.onPreProcessEmvTransactionOutcomeProgress(progress);
                }

                @Override
                public void alreadyThere() {

                }

                @Override
                public void completed() {

                }

                @Override
                public void inProgress() {

                }

                @Override
                public void started() {

                }
            });
        } else {
            listener.onPreProcessEmvTransactionOutcomeCompleted();
        }
    }

    /**
     * Same sequence as handleErrorBeforeInteraction: external failure, completion, then the flow
     * ends with GeneralError.
     */
    @Override
    public void handleEmvTransactionOutcomeError(StateMachineTransactionStateListener listener, CardReaderTransaction cardReaderTransaction, ECCError error) {
        commerceLogger.debug("RBACardReader: handleEmvTransactionOutcomeError");
        RBACardReaderTransaction cardTransaction = (RBACardReaderTransaction) cardReaderTransaction;
        listener.transactionFailedFromExternal(cardTransaction, error);
        listener.completed();
        cardTransaction.getTransactionFlow().endTransactionWithError(toRbaWrapperError(error));
    }

    /**
     * Records an outcome that carries GatewayNotResponding, then answers the reader with
     * DECLINED_DUE_TO_COMMUNICATION_ERROR and "Z3" in tag 8A. The listener is stored but not
     * called here.
     */
    @Override
    public void handleEmvTransactionTransportCommunicationError(StateMachineTransactionStateListener listener, CardReaderTransaction cardReaderTransaction, ECCError error) {
        commerceLogger.info("RBACardReader: handleEmvTransactionTransportCommunicationError");
        final RBACardReaderTransaction cardTransaction = (RBACardReaderTransaction) cardReaderTransaction;
        cardTransaction.setOutcome((new ECLEmvCardTransactionOutcome.Builder()).error(new ECLConvergeError(ECLConvergeError.Codes.GatewayNotResponding)).build());

        cardTransaction.setListener(listener);

        IngenicoEmvAuthorizationResponse authorizationResponse = new IngenicoEmvAuthorizationResponse(ECLTransactionAuthorizationResult.DECLINED_DUE_TO_COMMUNICATION_ERROR);
        authorizationResponse.putEmvTagValue("8A", "Z3"); // authorization response code tag

        cardTransaction.getTransactionFlow().sendEmvAuthResponse(authorizationResponse);
    }

    /**
     * Answers a mag-stripe read with the host's outcome. The response carries the transmission
     * date (null when there is no date), the response code, auth code, device serial, RBA
     * transaction number, balance, transaction type and result, and then the surcharge status.
     */
    @Override
    public void handleMagStripeTransactionOutcome(final StateMachineTransactionStateListener listener, final CardReaderTransaction cardReaderTransaction, ECLCardTransactionOutcome cardEmvCardTransactionOutcome) {
        commerceLogger.info("RBACardReader: handleMagStripeTransactionOutcome");
        final String dateTransmission;
        Date dateTime = cardEmvCardTransactionOutcome.getDateTime();
        if (dateTime != null) {
            // A new formatter is made on each call and uses the default time zone. The date is
            // sent as a two-digit year, month and day.
            final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyMMdd");
            dateTransmission = simpleDateFormat.format(dateTime);
        } else {
            dateTransmission = null;
        }

        final RBACardReaderTransaction cardTransaction = (RBACardReaderTransaction) cardReaderTransaction;
        cardTransaction.setOutcome(cardEmvCardTransactionOutcome);

        String responseCode = responseCodeString(cardEmvCardTransactionOutcome.getResponseCode());
        // Example: an approved outcome without a response code sends "AA", and a non-approved one
        // sends "ND".
        if (responseCode.isEmpty()) {
            // no response code in the outcome: derive one from the approval state
            if (cardEmvCardTransactionOutcome.isApproved()) {
                responseCode = "AA";
            } else {
                responseCode = "ND";
            }
        }
        IngenicoAuthorizationResponse authorizationResponse = new IngenicoAuthorizationResponse(
                dateTransmission,
                responseCode,
                cardEmvCardTransactionOutcome.getAuthCode(),
                cardTransaction.getDeviceSerialNumber(),
                cardTransaction.getRbaTransactionNumber(),
                cardEmvCardTransactionOutcome.getAccountBalance(),
                toIngenicoTransactionType(cardTransaction.getDetails().getType()),
                cardEmvCardTransactionOutcome.getAuthorizationResult());

        authorizationResponse.setSurchargeStatus(cardEmvCardTransactionOutcome.getSurchargeStatus());
        cardTransaction.getTransactionFlow().sendAuthResponse(authorizationResponse);
    }

    /**
     * A null response code and a null code string both become an empty string, which the caller
     * treats as missing.
     */
    private String responseCodeString(ECLResponseCode responseCode) {
        String rcString = null;
        if (responseCode != null) {
            rcString = responseCode.getCode();
        }
        return (rcString == null) ? "" : rcString;
    }

    /**
     * Reports the failure and completes the listener first. It then still sends the reader a
     * declined response with code "ND" and no date, auth code or balance.
     */
    @Override
    public void handleMagStripeTransactionOutcomeError(StateMachineTransactionStateListener listener, CardReaderTransaction cardReaderTransaction, ECCError error) {
        RBACardReaderTransaction cardTransaction = (RBACardReaderTransaction) cardReaderTransaction;
        listener.transactionFailedFromExternal(cardTransaction, error);
        listener.completed();
        IngenicoAuthorizationResponse authorizationResponse = new IngenicoAuthorizationResponse(
                null,
                "ND",
                null,
                cardTransaction.getDeviceSerialNumber(),
                cardTransaction.getRbaTransactionNumber(),
                null,
                toIngenicoTransactionType(cardTransaction.getDetails().getType()),
                ECLTransactionAuthorizationResult.DECLINED);
        cardTransaction.getTransactionFlow().sendAuthResponse(authorizationResponse);
    }

    /**
     * Sends the selected application straight to the flow. The listener is not used.
     */
    @Override
    public void handleEmvApplicationSelection(StateMachineTransactionStateListener listener, CardReaderTransaction cardReaderTransaction, ECLEmvApplication application) {
        IngenicoEmvExtApplicationSelectionResponse selectionResponse = new IngenicoEmvExtApplicationSelectionResponse(application);
        RBACardReaderTransaction cardTransaction = (RBACardReaderTransaction) cardReaderTransaction;
        cardTransaction.getTransactionFlow().sendEmvApplicationSelectionResponse(selectionResponse);
    }

    @Override
    public void handleEmvApplicationSelectionError(StateMachineTransactionStateListener listener, CardReaderTransaction cardReaderTransaction, ECCError error) {
        commerceLogger.debug("RBACardReader: handleEmvApplicationSelectionError");
        RBACardReaderTransaction cardTransaction = (RBACardReaderTransaction) cardReaderTransaction;
        listener.transactionFailedFromExternal(cardTransaction, error);
        listener.completed();
        cardTransaction.getTransactionFlow().endTransactionWithError(toRbaWrapperError(error));
    }

    /**
     * Maps the chosen commerce payment type one to one. Null, or a type without a case, fails the
     * transaction through handlePaymentTypeSelectionError with ECLTransactionInvalidPaymentType.
     */
    @Override
    public void handlePaymentTypeSelection(StateMachineTransactionStateListener listener, CardReaderTransaction cardReaderTransaction, ECLPaymentType paymentType) {
        IngenicoPaymentType tenderType = null;
        if (paymentType != null) {
            switch (paymentType) {
                case CREDIT:
                    tenderType = IngenicoPaymentType.CREDIT;
                    break;
                case DEBIT:
                    tenderType = IngenicoPaymentType.DEBIT;
                    break;
                case EBT_CASH_BENEFIT:
                    tenderType = IngenicoPaymentType.EBT_CASH_BENEFIT;
                    break;
                case EBT_FOOD_STAMP:
                    tenderType = IngenicoPaymentType.EBT_FOOD_STAMP;
                    break;
                case STORE_CHARGE:
                    tenderType = IngenicoPaymentType.STORE_CHARGE;
                    break;
                case LOYALTY:
                    tenderType = IngenicoPaymentType.LOYALTY;
                    break;
                case PAYPAL:
                    tenderType = IngenicoPaymentType.PAYPAL;
                    break;
                default:
                    tenderType = null;
                    break;
            }
        }
        if (tenderType != null) {
            IngenicoExtPaymentTypeSelectionResponse extPaymentTypeSelectionResponse = new IngenicoExtPaymentTypeSelectionResponse(tenderType);
            RBACardReaderTransaction cardTransaction = (RBACardReaderTransaction) cardReaderTransaction;
            cardTransaction.getTransactionFlow().sendPaymentTypeSelectionResponse(extPaymentTypeSelectionResponse);
        } else {
            ECCError error = new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionInvalidPaymentType);
            handlePaymentTypeSelectionError(listener, cardReaderTransaction, error);
        }
    }

    @Override
    public void handlePaymentTypeSelectionError(StateMachineTransactionStateListener listener, CardReaderTransaction cardReaderTransaction, ECCError error) {
        commerceLogger.debug("RBACardReader: handlePaymentTypeSelectionError");
        RBACardReaderTransaction cardTransaction = (RBACardReaderTransaction) cardReaderTransaction;
        listener.transactionFailedFromExternal(cardTransaction, error);
        listener.completed();
        cardTransaction.getTransactionFlow().endTransactionWithError(toRbaWrapperError(error));
    }

    /**
     * Uses the same pattern for the account type: CHECKING and SAVINGS are sent, and anything else
     * fails with ECLTransactionInvalidAccountType.
     */
    @Override
    public void handleAccountTypeSelection(StateMachineTransactionStateListener listener, CardReaderTransaction cardReaderTransaction, ECLAccountType accountType) {
        IngenicoAccountType tenderAccountType = null;
        if (accountType != null) {
            switch (accountType) {
                case CHECKING:
                    tenderAccountType = IngenicoAccountType.CHECKING;
                    break;
                case SAVINGS:
                    tenderAccountType = IngenicoAccountType.SAVINGS;
                    break;
                default:
                    tenderAccountType = null;
                    break;
            }
        }
        if (tenderAccountType != null) {
            IngenicoExtAccountTypeSelectionResponse authorizationResponse = new IngenicoExtAccountTypeSelectionResponse(tenderAccountType);
            RBACardReaderTransaction cardTransaction = (RBACardReaderTransaction) cardReaderTransaction;
            cardTransaction.getTransactionFlow().sendAccountTypeSelectionResponse(authorizationResponse);
        } else {
            ECCError error = new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionInvalidAccountType);
            handleAccountTypeSelectionError(listener, cardReaderTransaction, error);
        }
    }

    @Override
    public void handleAccountTypeSelectionError(StateMachineTransactionStateListener listener, CardReaderTransaction cardReaderTransaction, ECCError error) {
        commerceLogger.debug("RBACardReader: handleAccountTypeSelectionError");
        RBACardReaderTransaction cardTransaction = (RBACardReaderTransaction) cardReaderTransaction;
        listener.transactionFailedFromExternal(cardTransaction, error);
        listener.completed();
        cardTransaction.getTransactionFlow().endTransactionWithError(toRbaWrapperError(error));
    }

    /**
     * A disconnect is reported as a plain transaction failure with ECLCardReaderDisconnected, and
     * a user cancel as an external failure with ECLTransactionCanceled. Both then complete the
     * listener and cancel the flow.
     */
    @Override
    public void cancelTransactionWaitingForStartOnCardReader(StateMachineTransactionStateListener listener, CardReaderTransaction cardReaderTransaction, boolean disconnected) {
        commerceLogger.info("RBACardReader: cancelTransactionWaitingForStartOnCardReader");
        RBACardReaderTransaction cardTransaction = (RBACardReaderTransaction) cardReaderTransaction;
        ECCError error;
        if (disconnected) {
            error = new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderDisconnected);
            listener.transactionFailed(cardTransaction, error);
        } else {
            error = new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionCanceled);
            listener.transactionFailedFromExternal(cardTransaction, error);
        }
        listener.completed();
        cardTransaction.getTransactionFlow().endTransactionWithError(IngenicoRbaWrapperError.GeneralError.CancelTransactionFromCommerce);
    }

    /**
     * Reports a cancel whatever the disconnected flag says.
     */
    @Override
    public void cancelTransactionWaitingOnBinLookupOutcome(StateMachineTransactionStateListener listener, CardReaderTransaction cardReaderTransaction, boolean disconnected) {
        commerceLogger.info("RBACardReader: cancelTransactionWaitingOnBinLookupOutcome");
        RBACardReaderTransaction cardTransaction = (RBACardReaderTransaction) cardReaderTransaction;
        final ECCError error = new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionCanceled);
        listener.transactionFailedFromExternal(cardTransaction, error);
        listener.completed();
        IngenicoRbaWrapperError ingenicoRbaWrapperError = IngenicoRbaWrapperError.GeneralError.CancelTransactionFromCommerce;
        cardTransaction.getTransactionFlow().endTransactionWithError(ingenicoRbaWrapperError);
    }

    @Override
    public void cancelTransactionWaitingOnEmvOutcome(StateMachineTransactionStateListener listener, CardReaderTransaction cardReaderTransaction, boolean disconnected) {
        commerceLogger.info("RBACardReader: cancelTransactionWaitingOnEmvOutcome");
        cancelTransactionMaybe(listener, cardReaderTransaction, disconnected);
    }

    @Override
    public void cancelTransactionWaitingOnMagStripeOutcome(StateMachineTransactionStateListener listener, CardReaderTransaction cardReaderTransaction, boolean disconnected) {
        commerceLogger.info("RBACardReader: cancelTransactionWaitingOnMagStripeOutcome");
        cancelTransactionMaybe(listener, cardReaderTransaction, disconnected);
    }

    /**
     * Asks the flow whether it can cancel, and stores any usable answer so the next
     * cancelTransactionMaybe reuses it instead of asking again. unableToCancel is not stored.
     */
    @Override
    public boolean canCancelTransactionWaitingOnMagStripeOutcome(CardReaderTransaction cardReaderTransaction, boolean disconnected) {
        DefaultTransactionFlow.CancelAction cancelAction = ((RBACardReaderTransaction) cardReaderTransaction).getTransactionFlow().doWhatWithCancel(disconnected);
        if (cancelAction != DefaultTransactionFlow.CancelAction.unableToCancel) {
            this.cancelAction = cancelAction;
            return true;
        }

        return false;
    }

    /**
     * Acts on the flow's cancel decision. With unableToCancel nothing is reported and the listener
     * stays open. cancelSignature reports a cancelled signature and completes with the current
     * outcome, and any other action is reported as an external cancel.
     */
    private void cancelTransactionMaybe(StateMachineTransactionStateListener listener, CardReaderTransaction cardReaderTransaction, boolean disconnected) {
        RBACardReaderTransaction cardTransaction = (RBACardReaderTransaction) cardReaderTransaction;

        // ask the transaction flow unless canCancelTransactionWaitingOnMagStripeOutcome already did
        if (this.cancelAction == null) {
            // A decision stored by canCancelTransactionWaitingOnMagStripeOutcome is used as it is.
            // Otherwise the flow is asked now.
            this.cancelAction = cardTransaction.getTransactionFlow().doWhatWithCancel(disconnected);
        }

        if (DefaultTransactionFlow.CancelAction.unableToCancel == this.cancelAction) {
            commerceLogger.info("RBACardReader.cancelMaybe eats it");
        } else {

            if (DefaultTransactionFlow.CancelAction.cancelSignature == this.cancelAction) {
                commerceLogger.info("RBACardReader: cancelMaybe cancel sig");
                final ECLCardTransactionOutcome outcome = cardTransaction.getOutcome();

                listener.signatureProvided(cardReaderTransaction, outcome, ECLSignatureData.createCancelledSignature());
                listener.transactionCompleted(cardReaderTransaction, outcome);
            } else {
                // An action other than cancelTransaction is logged as an error but is still
                // handled as a cancel.
                if (DefaultTransactionFlow.CancelAction.cancelTransaction != this.cancelAction) {
                    commerceLogger.error("RBACardReader: CancelAction Insanity {}", this.cancelAction);
                }

                commerceLogger.info("RBACardReader: cancelMaybe blow it out");
                final ECCError cancelError = new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionCanceled);
                listener.transactionFailedFromExternal(cardTransaction, cancelError);
            }

            // On both paths that act, the flow ends before the listener completes.
            cardTransaction.getTransactionFlow().endTransactionWithError(IngenicoRbaWrapperError.GeneralError.CancelTransactionFromCommerce);
            listener.completed();
        }

        // the cancel action is used only once
        this.cancelAction = null;
    }

    /**
     * On a disconnect, attaches ECLCardReaderDisconnected to the outcome, and it reverses an
     * approved EMV outcome. The listener then receives a cancelled signature, the flow ends, and
     * the listener gets transactionCompleted and completed, in that order.
     */
    @Override
    public void cancelTransactionAfterEmvAuthorization(StateMachineTransactionStateListener listener, CardReaderTransaction cardReaderTransaction, boolean disconnected) {
        commerceLogger.info("RBACardReader: cancel after emv auth");
        RBACardReaderTransaction cardTransaction = (RBACardReaderTransaction) cardReaderTransaction;

        ECLTransactionOutcome outcome = cardTransaction.getOutcome();
        if (disconnected && null != outcome) {
            outcome.setError(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderDisconnected));
        }

        if (outcome instanceof ECLEmvCardTransactionOutcome) {
            ECLEmvCardTransactionOutcome emvOutcome = ((ECLEmvCardTransactionOutcome) outcome);
            if (ECLTransactionAuthorizationResult.isApproved(outcome.getAuthorizationResult())) {
                emvOutcome.reverse();
            }
        }

        listener.signatureProvided(cardReaderTransaction, outcome, ECLSignatureData.createCancelledSignature());
        cardTransaction.getTransactionFlow().endTransactionWithError(IngenicoRbaWrapperError.GeneralError.CancelTransactionFromCommerce);
        listener.transactionCompleted(cardReaderTransaction, outcome);
        listener.completed();
    }

    /**
     * Ends the flow and reports the outcome the host supplied as completed. There is no reversal
     * and no signature step.
     */
    @Override
    public void cancelTransactionAfterEmvAuthorizationWithOutcome(StateMachineTransactionStateListener listener, CardReaderTransaction cardReaderTransaction, ECLTransactionOutcome outcome) {
        commerceLogger.info("RBACardReader: cancel after emv auth with OutcomeProvided");
        RBACardReaderTransaction cardTransaction = (RBACardReaderTransaction) cardReaderTransaction;
        cardTransaction.getTransactionFlow().endTransactionWithError(IngenicoRbaWrapperError.GeneralError.CancelTransactionFromCommerce);
        listener.transactionCompleted(cardReaderTransaction, outcome);
        listener.completed();
    }

    /**
     * The flow is ended before the listener hears of the cancel, unlike the handle error methods,
     * which notify the listener first.
     */
    @Override
    public void cancelEmvApplicationSelection(StateMachineTransactionStateListener listener, CardReaderTransaction cardReaderTransaction) {
        commerceLogger.info("RBACardReader: cancelEmvApplicationSelection");
        RBACardReaderTransaction cardTransaction = (RBACardReaderTransaction) cardReaderTransaction;
        cardTransaction.getTransactionFlow().endTransactionWithError(IngenicoRbaWrapperError.GeneralError.CancelTransactionFromCommerce);
        ECCError error = new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionCanceled);
        listener.transactionFailedFromExternal(cardTransaction, error);
        listener.completed();
    }

    @Override
    public boolean isCapableOfPairing() {
        return false;
    }

    @Override
    public boolean supportStatusDuringCardRead() {
        return true;
    }

    /**
     * Registers a one-shot listener, then builds a card read request on the dispatcher from the
     * requested entry types. When manual entry is requested it is enabled on its own; otherwise
     * each requested swipe, contactless or contact type is enabled. Language selection on the
     * reader is not allowed for this read.
     */
    @Override
    public void retrieveCardData(final CardReaderStateMachine.RetrieveCardDataStateListener listener, EnumSet<ECLCardEntryType> cardEntryTypes) {
        commerceLogger.info("RBACardReader: retrieveCardDataOnCardReader");
        operationsListener.addTransactionListener(new RBATransactionListener() {
            @Override
            public void onCardReadDataAvailable(IngenicoCardData cardData) {
                // The card data is converted with the terminal configuration the wrapper holds
                // when the read finishes.
                ECLMagStripeCardData magStripeCardData = toMagStripeCardData(cardData, rbaWrapper.getTerminalConfiguration());
                listener.providedMagStripeCardData(magStripeCardData);
                listener.completed();
                operationsListener.removeTransactionListener(this);
            }

            @Override
            public void onCardReadFailure(ECLCommerceError error) {
                listener.failed(error);
                operationsListener.removeTransactionListener(this);
            }

            @Override
            public void onError(ECLCommerceError error) {
                onCardReadFailure(error);
            }
        });

        dispatcher.postRunnable(() -> {
            final IngenicoCardReadRequest cardReadRequest = new IngenicoCardReadRequest();
            if (cardEntryTypes.contains(ECLCardEntryType.MANUALLY_ENTERED)) {
                cardReadRequest.enableManualEntry(true);
            } else {
                if (cardEntryTypes.contains(ECLCardEntryType.SWIPE)) {
                    cardReadRequest.enableSwipe(true);
                }
                if (cardEntryTypes.contains(ECLCardEntryType.MSD_PROXIMITY)) {
                    cardReadRequest.enableMsdProximity(true);
                }
                if (cardEntryTypes.contains(ECLCardEntryType.EMV_CONTACT)) {
                    cardReadRequest.enableChipContact(true);
                }
                if (cardEntryTypes.contains(ECLCardEntryType.EMV_PROXIMITY)) {
                    cardReadRequest.enableChipProximity(true);
                }
            }

            commerceLogger.info("RBACardReader: calling rba wrapper startCardRead");
            cardReadRequest.setForbidLanguageSelection(true);
            rbaWrapper.startCardRead(cardReadRequest);
        });
    }

    @Override
    public void cancelRetrieveCardData(final CardReaderStateMachine.RetrieveCardDataStateListener listener) {
        commerceLogger.info("RBACardReader: cancelRetrieveCardData");
        ECLGeneralOperationListener cancelRetrieveCardDataListener = new ECLGeneralOperationListener() {
            @Override
            public void progress(ECLTransactionProgress progress) {

            }

            @Override
            public void started(ECLTransactionProgress progress) {

            }

            // Any error from the wrapper's cancel becomes ECLCardReaderUnsupportedFeature.
            // Progress and start notices are ignored.
            @Override
            public void completed(boolean cancelledByPinEntry, ECLTransactionProgress progress, ECCError error) {
                if (null != error) {
                    ECLCommerceError commerceError = new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature);
                    listener.failed(commerceError);
                } else {
                    listener.completed();
                }
            }
        };

        rbaWrapper.cancelRetrieveCardData(cancelRetrieveCardDataListener);
    }

    /**
     * Asks the reader for a PIN for the masked PAN of the given card data. The PIN or the failure
     * comes back through the one-shot listener.
     */
    @Override
    public void retrievePin(final CardReaderStateMachine.RetrievePinStateListener listener, ECLMagStripeCardData magStripeCardData) {
        commerceLogger.info("RBACardReader: retrievePinOnCardReader");
        operationsListener.addTransactionListener(new RBATransactionListener() {
            @Override
            public void onPinEntryDataAvailable(ECLCardReaderPin pin) {
                listener.providedPin(pin);
                listener.completed();
                operationsListener.removeTransactionListener(this);
            }

            @Override
            public void onPinEntryFailure(ECLCommerceError error) {
                listener.failed(error);
                operationsListener.removeTransactionListener(this);
            }

            @Override
            public void onError(ECLCommerceError error) {
                onPinEntryFailure(error);
            }
        });

        dispatcher.postRunnable(() -> {
            final IngenicoPinEntryRequest pinEntryRequest = new IngenicoPinEntryRequest();
            pinEntryRequest.setAccountNumber(magStripeCardData.getMaskedPan());
            rbaWrapper.startPinEntry(pinEntryRequest);
        });
    }

    /**
     * The listener is added before the capability check runs on the dispatcher. An unsupported
     * reader therefore fails through that same listener, which then removes itself. The check
     * reads the cached attributes.
     */
    @Override
    public void retrieveSignature(final CardReaderStateMachine.RetrieveSignatureStateListener listener) {
        commerceLogger.info("RBACardReader: retrieveSignatureOnCardReader");
        final RBATransactionListener signatureListener = new RBATransactionListener() {
            @Override
            public void onSignatureCaptureDataAvailable(ECLSignatureData signatureData) {
                listener.providedSignature(signatureData);
                listener.completed();
                operationsListener.removeTransactionListener(this);
            }

            @Override
            public void onSignatureCaptureFailure(ECLCommerceError error) {
                listener.failed(error);
                operationsListener.removeTransactionListener(this);
            }

            @Override
            public void onError(ECLCommerceError error) {
                onSignatureCaptureFailure(error);
            }
        };
        operationsListener.addTransactionListener(signatureListener);

        dispatcher.postRunnable(() -> {
            if (!cardReaderAttributes.isCapableOfSignature()) {
                commerceLogger.error("RBACardReader: retrieve signature - Not Supported");
                ECLCommerceError commerceError = new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature);
                signatureListener.onSignatureCaptureFailure(commerceError);
            } else {
                rbaWrapper.startSignatureCapture();
            }
        });
    }

    /**
     * Follows the same one-shot listener pattern. The input type is passed to the wrapper
     * unchanged, and the text entered reaches providedUserInput.
     */
    @Override
    public void retrieveUserInput(final CardReaderStateMachine.RetrieveUserInputStateListener listener, final ECLCardReaderUserInputType userInputType) {
        commerceLogger.info("RBACardReader: retrieveUserInput user input type = {}", userInputType);
        operationsListener.addTransactionListener(new RBATransactionListener() {
            @Override
            public void onUserInputCompleted(String text) {
                listener.providedUserInput(text);
                listener.completed();
                operationsListener.removeTransactionListener(this);
            }

            @Override
            public void onUserInputFailure(ECLCommerceError error) {
                listener.failed(error);
                operationsListener.removeTransactionListener(this);
            }

            @Override
            public void onError(ECLCommerceError error) {
                onUserInputFailure(error);
            }
        });

        dispatcher.postRunnable(() -> rbaWrapper.startUserInput(userInputType));
    }

    /**
     * Defaults to SALE, so types without a case, such as GET_TOKEN, are sent as sales. Both kinds
     * of refund become RETURN.
     */
    private IngenicoTransactionType toIngenicoTransactionType(ECLTransactionType type) {
        IngenicoTransactionType ingenicoTransactionType = IngenicoTransactionType.SALE;

        switch (type) {
            case STANDALONE_REFUND:
            case LINKED_REFUND:
                ingenicoTransactionType = IngenicoTransactionType.RETURN;
                break;

            case MONEY_TRANSFER_OCT:
                ingenicoTransactionType = IngenicoTransactionType.MONEY_TRANSFER_OCT;
                break;

            case BALANCE_INQUIRY:
                ingenicoTransactionType = IngenicoTransactionType.BALANCE_INQUIRY;
                break;

            case CASH_ADVANCE:
                ingenicoTransactionType = IngenicoTransactionType.CASH_ADVANCE;
                break;

            case VOID:
                ingenicoTransactionType = IngenicoTransactionType.VOID;

            default:
                break;
        }

        return ingenicoTransactionType;
    }

    /**
     * A reboot notice counts as success. A disconnect error is treated as a reboot in progress: it
     * reports FENTERIO_UPDATE_REBOOT and keeps the listener registered for a later completion or
     * failure. Other errors fail the request.
     */
    @Override
    public void configureCardReader(final StateMachineStateListener listener, ECLCardReaderConfiguration configuration) {
        commerceLogger.info("RBACardReader: configureCardReader");
        operationsListener.addTransactionListener(new RBATransactionListener() {
            @Override
            public void onConfigureCardReaderProgress(ECLTransactionProgress progress) {
                listener.progress(progress);
            }

            @Override
            public void onConfigureCardReaderComplete() {
                listener.completed();
                operationsListener.removeTransactionListener(this);
            }

            @Override
            public void onConfigureCardReaderFailed(ECLCommerceError error) {
                listener.failed(error);
                operationsListener.removeTransactionListener(this);
            }

            @Override
            public void onRebootDeviceStarting() {
                onConfigureCardReaderComplete();
            }

            @Override
            public void onError(ECLCommerceError error) {
                if ((error != null) && (error.getCode() == ECLCommerceError.Codes.ECLCardReaderDisconnected)) {
                    listener.progress(ECLTransactionProgress.FENTERIO_UPDATE_REBOOT);
                } else {
                    onConfigureCardReaderFailed(error);
                }
            }
        });

        dispatcher.postRunnable(() -> rbaWrapper.startConfigureCardReader(configuration));
    }

    /**
     * Asks the cardholder to confirm the amount. The yes/no answer reaches providedResult, then
     * completed. resetCardReader and the mapped transaction type travel in the request.
     */
    @Override
    public void confirmAmount(final CardReaderStateMachine.ConfirmAmountStateListener listener, ECLMoney amount, ECLTransactionType transactionType, boolean resetCardReader) {

        //CHECKSTYLE:OFF
        commerceLogger.info("RBACardReader: confirmAmountOnCardReader, totalInMinorUnits = {}, currencyCode = {}, transactionType = {}, resetCardReader = {}",
                amount.getAmount(), amount.getCurrencyCode().toString(), transactionType.toString(), resetCardReader);
        //CHECKSTYLE:ON

        operationsListener.addTransactionListener(new RBATransactionListener() {
            @Override
            public void onConfirmAmount(boolean amountYesNoSelected) {
                listener.providedResult(amountYesNoSelected);
                listener.completed();
                operationsListener.removeTransactionListener(this);

            }

            @Override
            public void onConfirmAmountFailure(ECLCommerceError error) {
                listener.failed(error);
                operationsListener.removeTransactionListener(this);
            }

            @Override
            public void onError(ECLCommerceError error) {
                onConfirmAmountFailure(error);
            }
        });

        dispatcher.postRunnable(() -> {
            IngenicoAmountVerificationRequest amountVerificationRequest = new IngenicoAmountVerificationRequest();
            amountVerificationRequest.setFinalAmount(amount);
            amountVerificationRequest.setTransactionType(toIngenicoTransactionType(transactionType));
            amountVerificationRequest.setResetCardReader(resetCardReader);
            rbaWrapper.startAmountVerification(amountVerificationRequest);
        });
    }

    /**
     * Forms without a predefined message type fail on the dispatcher with
     * ECLCardReaderUnsupportedFeature. The others are shown, and completion arrives through
     * onFormShown.
     */
    @Override
    public void showForm(final StateMachineStateListener listener, final ECLCardReaderInterface.Form form) {
        commerceLogger.info("RBACardReader: showFormOnCardReader, form = {}", form.toString());
        final RBATransactionListener formListener = new RBATransactionListener() {
            @Override
            public void onFormShown(ECLCardReaderInterface.Form shownForm) {
                listener.completed();
                operationsListener.removeTransactionListener(this);
            }

            @Override
            public void onShowFormError(ECLCardReaderInterface.Form shownForm, ECLCommerceError error) {
                listener.failed(error);
                operationsListener.removeTransactionListener(this);
            }

            @Override
            public void onError(ECLCommerceError error) {
                onShowFormError(form, error);
            }
        };
        operationsListener.addTransactionListener(formListener);

        dispatcher.postRunnable(() -> {
                    IngenicoPredefinedMessageType type = toPredefinedMessageType(form);
                    if (type == null) {
                        formListener.onShowFormError(form, new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature));
                    } else {
                        final IngenicoShowPredefinedMessageRequest showPredefinedMessageRequest = new IngenicoShowPredefinedMessageRequest();
                        showPredefinedMessageRequest.setPredefinedMessageType(type);
                        rbaWrapper.showPredefinedMessage(showPredefinedMessageRequest);
                    }
                }
        );
    }

    /**
     * Uses two listeners. The update listener forwards EMV key reboot notices and update progress,
     * and the transaction listener waits for the key update result. The transaction listener's
     * result and failure paths remove both.
     */
    @Override
    public void updateKeys(final CardReaderStateMachine.UpdateKeysStateListener listener, List<ECLPublicKeyData> publicKeyDataList, String emvKeyDate) {
        commerceLogger.info("RBACardReader: updateKeysOnCardReader");
        final RBAUpdateListener wrapperUpdateListener = new RBAUpdateListener() {
            @Override
            public void onDeviceRebootAfterFenterioUpdate() {

            }

            @Override
            public void onDeviceRebootAfterCertificateUpdate() {
            }

            @Override
            public void onDeviceRebootAfterEMVKeyUpdate() {
                listener.progress(ECLTransactionProgress.EMV_KEY_UPDATE_REBOOT);
            }

            @Override
            public void onDeviceRebootAfterFirmwareUpdate() {
            }

            @Override
            public void onDeviceRebootAfterFirmwarePatch() {
            }

            @Override
            public void onDeviceRequiresCertificateInfo(ECLCardReaderAttributes attributes) {
            }

            @Override
            public void onDeviceUpdateProgress(int progressPercent, ECLCardReaderUpdateOperation updateOperation) {
                listener.deviceUpdateProgress(progressPercent, updateOperation);
            }

            @Override
            public void onDeviceUpdateStarting(ECLCommerceCardReaderUpdateType updateType) {

            }

            @Override
            public void onDeviceUpdateProgress(ECLTransactionProgress progress) {
                listener.progress(progress);
            }

            // Update failures are ignored here. Failures reach the caller through
            // onKeysUpdateFailure.
            @Override
            public void onDeviceUpdateFailure(ECLCommerceError error) {
            }

            // An update success also completes the listener, and it removes only the update
            // listener.
            @Override
            public void onDeviceUpdateSuccess() {
                listener.completed();
                updateListener.removeUpdateListener(this);
            }
        };

        updateListener.addUpdateListener(wrapperUpdateListener);
        operationsListener.addTransactionListener(new RBATransactionListener() {
            @Override
            public void onKeysUpdateCompleted(ECLCardReaderKeysResult keysResult) {
                listener.updatedKeys(keysResult);
                listener.completed();
                operationsListener.removeTransactionListener(this);
                updateListener.removeUpdateListener(wrapperUpdateListener);
            }

            @Override
            public void onKeysUpdateFailure(ECLCommerceError error) {
                listener.failed(error);
                operationsListener.removeTransactionListener(this);
                updateListener.removeUpdateListener(wrapperUpdateListener);
            }

            @Override
            public void onError(ECLCommerceError error) {
                onKeysUpdateFailure(error);
            }
        });

        // Each commerce key record is copied field by field into an IngenicoPublicKeyData, in list
        // order. The key date and the list then go into one request.
        dispatcher.postRunnable(() -> {
                    final IngenicoKeysUpdateRequest keysUpdateRequest = new IngenicoKeysUpdateRequest();
                    List<IngenicoPublicKeyData> publicKeyDataListToSet = new ArrayList<>();
                    IngenicoPublicKeyData newPublicKeyData;
                    String rId;
                    String hashId;
                    String cAPublicKeyIndex;
                    String digitalSignatureId;
                    String cAPublicKey;
                    String cAPublicKeyLength;
                    String exponent;
                    String checkSum;
                    for (ECLPublicKeyData eclPublicKeyData : publicKeyDataList) {
                        rId = eclPublicKeyData.getrId();
                        hashId = eclPublicKeyData.getHashId();
                        cAPublicKeyIndex = eclPublicKeyData.getcAPublicKeyIndex();
                        digitalSignatureId = eclPublicKeyData.getDigitalSignatureId();
                        cAPublicKey = eclPublicKeyData.getcAPublicKey();
                        cAPublicKeyLength = eclPublicKeyData.getcAPublicKeyLength();
                        exponent = eclPublicKeyData.getExponent();
                        checkSum = eclPublicKeyData.getCheckSum();
                        newPublicKeyData = new IngenicoPublicKeyData(rId, hashId, cAPublicKeyIndex, digitalSignatureId, cAPublicKey, cAPublicKeyLength, exponent, checkSum);
                        publicKeyDataListToSet.add(newPublicKeyData);
                    }
                    keysUpdateRequest.setEmvKeyDate(emvKeyDate);
                    keysUpdateRequest.setKeys(publicKeyDataListToSet);
                    rbaWrapper.startKeysUpdate(keysUpdateRequest);
                }
        );
    }

    /**
     * Follows the same one-shot pattern. The device status reaches providedDeviceStatus, then
     * completed.
     */
    @Override
    public void refreshStatus(final CardReaderStateMachine.DeviceStatusStateListener listener) {
        commerceLogger.info("RBACardReader: refreshStatus");
        operationsListener.addTransactionListener(new RBATransactionListener() {
            @Override
            public void onDeviceStatusCompleted(CardReaderDeviceStatus deviceStatus) {
                listener.providedDeviceStatus(deviceStatus);
                listener.completed();
                operationsListener.removeTransactionListener(this);
            }

            @Override
            public void onDeviceStatusFailure(ECLCommerceError error) {
                listener.failed(error);
                operationsListener.removeTransactionListener(this);
            }

            @Override
            public void onError(ECLCommerceError error) {
                onDeviceStatusFailure(error);
            }
        });

        dispatcher.postRunnable(rbaWrapper::refreshStatus);
    }

    /**
     * The wrapper's answer passes through ECLLanguageUtils.getFallbackLanguage before it is
     * returned.
     */
    @Override
    public ECLLanguageInformation setCurrentLanguage(ECLLanguageInformation language) {

        return ECLLanguageUtils.getFallbackLanguage(rbaWrapper.setCurrentLanguage(language));
    }

    @Override
    public ECLLanguageInformation resetCurrentLanguage() {

        return ECLLanguageUtils.getFallbackLanguage(rbaWrapper.resetCurrentLanguage());
    }

    @Override
    public void currentLanguageNotNeededAnymore() {

        rbaWrapper.currentLanguageNotNeededAnymore();
    }

    /**
     * The MAC input is masked in the log. Its raw bytes are read on the dispatcher when the
     * request is built, not when this method is called.
     */
    @Override
    public void calculateMacValue(
            final ECLMacValueData.MacType macType, final ECCSensitiveDataInterface macData,
            final boolean isDataPreEncoded, final CardReaderStateMachine.CalculateMacValueStateListener listener) {
        commerceLogger.info("RBACardReader: calculateMacValue, macType = {}, macData = {}, isDataPreEncoded = {}", macType.toString(), "***", isDataPreEncoded);
        operationsListener.addTransactionListener(new RBATransactionListener() {
            @Override
            public void onCalculateMacValueCompleted(ECLMacValueData macValueData) {
                listener.calculatedMacValue(macValueData);
                listener.completed();
                operationsListener.removeTransactionListener(this);
            }

            @Override
            public void onCalculateMacValueFailure(ECLCommerceError error) {
                listener.failed(error);
                operationsListener.removeTransactionListener(this);
            }

            @Override
            public void onError(ECLCommerceError error) {
                onCalculateMacValueFailure(error);
            }
        });

        dispatcher.postRunnable(() -> {
                    final IngenicoMacValueCalculationRequest macValueCalculationRequest = new IngenicoMacValueCalculationRequest(macData.getDataInRawForm(), isDataPreEncoded);
                    rbaWrapper.startMacValueCalculation(macValueCalculationRequest);
                }
        );
    }

    /**
     * Validation reuses the reader's MAC calculation. The calculated value is compared byte for
     * byte with the original through MessageDigest.isEqual, and the boolean result goes to
     * validatedMacValue. Both MAC inputs are masked in the log.
     */
    @Override
    public void validateMacValue(
            ECLMacValueData.MacType macType,
            ECCSensitiveDataInterface macData,
            boolean isDataPreEncoded,
            final ECCSensitiveDataInterface originalMacValue,
            final CardReaderStateMachine.ValidateMacValueStateListener listener) {
        commerceLogger.info("RBACardReader: validateMacValue, macType = {}, macData = {}, originalMacValue = {}", macType, "***", "***");
        Arrays.fill(macData.getDataInRawForm(), (byte) 0);
        operationsListener.addTransactionListener(new RBATransactionListener() {
            // The reader calculates the MAC of the data, which must match the original MAC value.
            @Override
            public void onCalculateMacValueCompleted(ECLMacValueData macValueData) {
                onValidateMacValueCompleted(MessageDigest.isEqual(macValueData.getMacValue().getDataInRawForm(), originalMacValue.getDataInRawForm()));
            }

            @Override
            public void onCalculateMacValueFailure(ECLCommerceError error) {
                onValidateMacValueFailure(error);
            }

            @Override
            public void onValidateMacValueCompleted(boolean resultOfMatch) {
                listener.validatedMacValue(resultOfMatch);
                listener.completed();
                operationsListener.removeTransactionListener(this);
            }

            @Override
            public void onValidateMacValueFailure(ECLCommerceError error) {
                listener.failed(error);
                operationsListener.removeTransactionListener(this);
            }

            @Override
            public void onError(ECLCommerceError error) {
                onValidateMacValueFailure(error);
            }
        });

        dispatcher.postRunnable(() -> rbaWrapper.startMacValueCalculation(new IngenicoMacValueCalculationRequest(macData.getDataInRawForm(), isDataPreEncoded)));
    }

    /**
     * Picks the CANADA_MAC and CANADA_PIN keys from the list on the dispatcher. A later key of the
     * same type overrides an earlier one, other types are ignored, and a missing type is sent as
     * null.
     */
    @Override
    public void loadSessionKeys(final List<ECLSessionKey> sessionKeys, final CardReaderStateMachine.LoadSessionKeysStateListener listener) {
        commerceLogger.info("RBACardReader: loadSessionKeys, mac = {}, pin = {}", "***", "***");
        commerceLogger.debug("RBACardReader: loadSessionKeys, mac = {}, pin = {}", "***", "***");
        operationsListener.addTransactionListener(new RBATransactionListener() {
            @Override
            public void onLoadSessionKeysCompleted() {
                listener.loadedSessionKeys();
                listener.completed();
                operationsListener.removeTransactionListener(this);
            }

            @Override
            public void onLoadSessionKeysFailure(ECLCommerceError error) {
                listener.failed(error);
                operationsListener.removeTransactionListener(this);
            }

            @Override
            public void onError(ECLCommerceError error) {
                onLoadSessionKeysFailure(error);
            }
        });

        dispatcher.postRunnable(() -> {
            String macKeyData = null;
            String pinKeyData = null;

            for (ECLSessionKey sessionKey : sessionKeys) {
                if (sessionKey.getSessionKeyType() == ECLSessionKeyType.CANADA_MAC) {
                    macKeyData = sessionKey.getSessionKey().getData();
                } else if (sessionKey.getSessionKeyType() == ECLSessionKeyType.CANADA_PIN) {
                    pinKeyData = sessionKey.getSessionKey().getData();
                }
            }
            final IngenicoSessionKeysLoadRequest sessionKeysLoadRequest = new IngenicoSessionKeysLoadRequest(macKeyData, pinKeyData);
            rbaWrapper.loadSessionKeys(sessionKeysLoadRequest);
        });
    }

    /**
     * Rejects an hour outside 0 to 23 or a minute outside 0 to 59 before any listener is
     * registered. A valid time is sent as four digits, and null sends the default. Example: 23:05
     * gives "2305", null gives "0400", and 24:00 fails with ECLCardReaderDailyRebootTimeInvalid.
     */
    @Override
    public void setDailyRebootTime(final ECLTime rebootTime, final StateMachineStateListener listener) {
        if (rebootTime != null) {
            if ((rebootTime.getHour() < 0) || (rebootTime.getHour() > 23)
                  || (rebootTime.getMinute() < 0) || (rebootTime.getMinute() > 59)) {
                listener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderDailyRebootTimeInvalid));
                return;
            }
        }

        if (rebootTime != null) {
            commerceLogger.info("RBACardReader: setDailyRebootTimeOnCardReader");
        } else {
            commerceLogger.info("RBACardReader: resetDailyRebootTimeOnCardReader");
        }
        operationsListener.addTransactionListener(new RBATransactionListener() {
            @Override
            public void onSetDailyRebootTimeCompleted(boolean scheduledReboot) {
                // A scheduled reboot is announced as PIN_PAD_REBOOTING before completion.
                if (scheduledReboot) {
                    listener.progress(ECLTransactionProgress.PIN_PAD_REBOOTING);
                }
                listener.completed();
                operationsListener.removeTransactionListener(this);
            }

            @Override
            public void onSetDailyRebootTimeFailure(ECLCommerceError error) {
                listener.failed(error);
                operationsListener.removeTransactionListener(this);
            }

            @Override
            public void onError(ECLCommerceError error) {
                onSetDailyRebootTimeFailure(error);
            }
        });

        dispatcher.postRunnable(() -> {
            String rebootTimeValue;

            if (rebootTime != null) {
                // Locale.US keeps the digits ASCII whatever the default locale is.
                rebootTimeValue = String.format(Locale.US, "%02d%02d", rebootTime.getHour(), rebootTime.getMinute());
            } else {
                // reset reboot time back to default
                rebootTimeValue = String.format(Locale.US, "%02d%02d", defaultRebootTime.getHour(), defaultRebootTime.getMinute());
            }

            commerceLogger.info("RBACardReader: calling rba wrapper setDailyRebootTime");
            rbaWrapper.setDailyRebootTime(rebootTimeValue);
        });
    }

    /**
     * Reads the time from the wrapper and logs it in the same four-digit form used when it is set.
     */
    @Override
    public ECLTime getDailyRebootTime() {
        ECLTime rebootTime = rbaWrapper.getDailyRebootTime();
        if (rebootTime == null) {
            commerceLogger.info("RBACardReader: getDailyRebootTimeOnCardReader: reboot time is NULL");
        } else {
            commerceLogger.info("RBACardReader: getDailyRebootTimeOnCardReader: " + String.format(Locale.US, "%02d%02d", rebootTime.getHour(), rebootTime.getMinute()));
        }

        return rebootTime;
    }

    /**
     * On success, all transaction listeners on the operations proxy are removed, not just this
     * one. The wrapper is called directly, not through the dispatcher.
     */
    @Override
    public void reset(final StateMachineStateListener listener) {
        commerceLogger.info("RBACardReader: reset");
        operationsListener.addTransactionListener(new RBATransactionListener() {
            @Override
            public void onResetDeviceStateSuccess() {
                operationsListener.removeAllTransactionListeners();
                listener.completed();
            }

            @Override
            public void onResetDeviceStateFailure(ECLCommerceError error) {
                operationsListener.removeTransactionListener(this);
                listener.failed(error);
            }

            @Override
            public void onError(ECLCommerceError error) {
                onResetDeviceStateFailure(error);
            }
        });

        rbaWrapper.resetDeviceState();
    }

    /**
     * The wrapper is called directly. Completion means the reboot has started, not that the reader
     * is back.
     */
    @Override
    public void reboot(final StateMachineStateListener listener) {
        commerceLogger.info("RBACardReader: reboot");
        operationsListener.addTransactionListener(new RBATransactionListener() {
            @Override
            public void onRebootDeviceStarting() {
                listener.completed();
                operationsListener.removeTransactionListener(this);
            }

            @Override
            public void onRebootDeviceFailure(ECLCommerceError error) {
                listener.failed(error);
                operationsListener.removeTransactionListener(this);
            }

            @Override
            public void onError(ECLCommerceError error) {
                // The reader drops the connection as it reboots, maybe before the wrapper tells of the start.
                if ((error != null) && (error.getCode() == ECLCommerceError.Codes.ECLCardReaderDisconnected)) {
                    onRebootDeviceStarting();
                } else {
                    onRebootDeviceFailure(error);
                }
            }
        });

        rbaWrapper.rebootDevice();
    }

    /**
     * Forms without a case give null, which showForm reports as unsupported.
     */
    private IngenicoPredefinedMessageType toPredefinedMessageType(ECLCardReaderInterface.Form form) {
        switch (form) {
            case PROCESSING:
                return IngenicoPredefinedMessageType.PROCESSING;
            case THANK_YOU:
                return IngenicoPredefinedMessageType.THANK_YOU;
            case WAIT:
                return IngenicoPredefinedMessageType.WAIT_PLEASE;
            case APPROVED:
                return IngenicoPredefinedMessageType.TXN_APPROVED;
            case CANCELED:
                return IngenicoPredefinedMessageType.TXN_CANCELLED;
            case DECLINED:
                return IngenicoPredefinedMessageType.TXN_DECLINED;
            default:
                return null;
        }
    }

    /**
     * The argument is ignored, so every commerce error maps to GeneralError.
     */
    private IngenicoRbaWrapperError toRbaWrapperError(ECCError error) {
        return IngenicoRbaWrapperError.GeneralError.GeneralError;
    }

    /**
     * A null listener makes this do nothing. Otherwise the listener fails on the dispatcher with
     * ECLDevicePairingNotSupported.
     */
    @Override
    public void pair(final StateMachineStateListener listener) {
        if (listener == null) {
            return;
        }
        dispatcher.postRunnable(new Runnable() {
            @Override
            public void run() {
                listener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLDevicePairingNotSupported));
            }
        });
    }

    /**
     * Success removes all transaction listeners on the proxy; failure removes only this one.
     */
    @Override
    public void updateTimeZone(final ECLTimeZone timeZone, final StateMachineStateListener listener) {

        commerceLogger.info("RBACardReader: updateTimezone :" + timeZone);

        operationsListener.addTransactionListener(new RBATransactionListener() {
            @Override
            public void onUpdateTimezoneCompleted() {
                operationsListener.removeAllTransactionListeners();
                listener.completed();
            }

            @Override
            public void onUpdateTimezoneFailure(ECLCommerceError error) {
                operationsListener.removeTransactionListener(this);
                listener.failed(error);
            }

            @Override
            public void onError(ECLCommerceError error) {
                onUpdateTimezoneFailure(error);
            }
        });
        dispatcher.postRunnable(() -> rbaWrapper.updateTimeZone(timeZone));
    }

    /**
     * Failures arrive through onUpdateTimezoneFailure or onError. Success removes all transaction
     * listeners.
     */
    @Override
    public void setTmsUpdateCheckTimeWindow(final ECLTime rebootTime, final int maxUpdateCheckDelayInMins, final StateMachineStateListener listener) {

        commerceLogger.info("RBACardReader: setTmsUpdateCheckTimeWindow :" + rebootTime);

        operationsListener.addTransactionListener(new RBATransactionListener() {
            @Override
            public void onSetTmsUpdateCheckTimeWindowCompleted() {
                operationsListener.removeAllTransactionListeners();
                listener.completed();
            }

            @Override
            public void onUpdateTimezoneFailure(ECLCommerceError error) {
                operationsListener.removeTransactionListener(this);
                listener.failed(error);
            }

            @Override
            public void onError(ECLCommerceError error) {
                onUpdateTimezoneFailure(error);
            }
        });
        dispatcher.postRunnable(() -> rbaWrapper.setTmsUpdateCheckTimeWindow(rebootTime, maxUpdateCheckDelayInMins));
    }

    /**
     * Uses the same pattern as updateTimeZone, for the volume level.
     */
    @Override
    public void updateVolume(ECLVolumeLevel volumeLevel, final StateMachineStateListener listener) {

        operationsListener.addTransactionListener(new RBATransactionListener() {
            @Override
            public void onUpdateVolumeCompleted() {
                operationsListener.removeAllTransactionListeners();
                listener.completed();
            }

            @Override
            public void onUpdateVolumeFailure(ECLCommerceError error) {
                operationsListener.removeTransactionListener(this);
                listener.failed(error);
            }

            @Override
            public void onError(ECLCommerceError error) {
                onUpdateVolumeFailure(error);
            }
        });
        dispatcher.postRunnable(() -> rbaWrapper.updateVolume(volumeLevel));
    }

    /**
     * Uses the same pattern, clearing the listed configuration types.
     */
    @Override
    public void clearFenterioConfiguration(final List<ECLFenterioConfigurationType> fenterioConfigTypesArrayList, final StateMachineStateListener listener) {

        operationsListener.addTransactionListener(new RBATransactionListener() {
            @Override
            public void onClearFenterioConfigurationCompleted() {
                operationsListener.removeAllTransactionListeners();
                listener.completed();
            }

            @Override
            public void onClearFenterioConfigurationFailure(ECLCommerceError error) {
                operationsListener.removeTransactionListener(this);
                listener.failed(error);
            }

            @Override
            public void onError(ECLCommerceError error) {
                onClearFenterioConfigurationFailure(error);
            }
        });
        dispatcher.postRunnable(() -> rbaWrapper.clearFenterioConfiguration(fenterioConfigTypesArrayList));
    }

    /**
     * Returns null for a null wrapper or a null type set, without calling the wrapper.
     */
    @Override
    public Map<ECLFenterioConfigurationType, String> readConfiguration(EnumSet<ECLFenterioConfigurationType> configTypeSet) {

        // validate parameters first and prevent any null pointer exception
        if ((rbaWrapper != null) && (configTypeSet != null)) {
            return rbaWrapper.readConfiguration(configTypeSet);
        }

        return null;
    }

    @Override
    public ECLVolumeLevel getVolume() {

        return rbaWrapper.getVolume();
    }

    /**
     * Both US and CA terminals report EMV_CHIP_DUAL_INTERFACE, and any other country gives null.
     * The configuration must not be null.
     */
    private ECLPosEntryCapability toPosEntryCapability(IngenicoTerminalConfiguration terminalConfiguration)
    {
        ECLCountryCode countryCode = terminalConfiguration.getCountryCode();

        if (countryCode == ECLCountryCode.US)
        {
            return ECLPosEntryCapability.EMV_CHIP_DUAL_INTERFACE;
        }
        else if (countryCode == ECLCountryCode.CA)
        {
            return ECLPosEntryCapability.EMV_CHIP_DUAL_INTERFACE;
        }
        else return null;
    }

    @Override
    public void clearSessionKeys() {
        rbaWrapper.clearSessionKeys();
    }

    /**
     * Only SURCHARGE_CONFIRMATION_IN_POS_CHANGE_CARD maps to a wrapper reason. Any other reason is
     * passed as null, and GeneralError goes along in every case.
     */
    @Override
    public void restartCardRead(ECLCardReaderInterface.RestartCardReadReason restartCardReadReason, StateMachineTransactionStateListener listener, CardReaderTransaction cardReaderTransaction) {
        commerceLogger.info("RBACardReader: restartCardRead");
        IngenicoRestartCardReadReason ingenicoRestartCardReadReason = null;
        if (restartCardReadReason == ECLCardReaderInterface.RestartCardReadReason.SURCHARGE_CONFIRMATION_IN_POS_CHANGE_CARD) {
            ingenicoRestartCardReadReason = IngenicoRestartCardReadReason.SURCHARGE_CONFIRMATION_IN_APP_CHANGE_CARD;
        }

        RBACardReaderTransaction transaction = (RBACardReaderTransaction) cardReaderTransaction;
        transaction.getTransactionFlow().restartCardRead(ingenicoRestartCardReadReason, IngenicoRbaWrapperError.GeneralError.GeneralError);
    }

    /**
     * Converts a card read made outside a transaction. Card presence is UNKNOWN, and the POS entry
     * mode comes from toPosEntryMode. Null card data gives null.
     */
    private ECLMagStripeCardData toMagStripeCardData(IngenicoCardData cardData, final IngenicoTerminalConfiguration terminalConfiguration) {
        if (cardData == null) {
            return null;
        }

        ECLMagStripeCardData magStripeCardData = new ECLMagStripeCardData(
                toCardEntryType(cardData.getCardSource()),
                toPosEntryCapability(terminalConfiguration),
                toPosEntryMode(cardData),
                ECLTriState.UNKNOWN);

        magStripeCardData.setLastName(cardData.getCardholderLastName());
        magStripeCardData.setFirstName(cardData.getCardholderFirstName());
        magStripeCardData.setCardholderVerificationCapabilities(Arrays.asList(ECLCardholderVerificationCapability.values()));

        String expiryDate = cardData.getExpirationDate();
        if (expiryDate != null) {
            magStripeCardData.setExpirationDate(expiryDate);
        }

        magStripeCardData.setEncryptedCombineTrackData(cardData.getTrackAllEncrypted());
        magStripeCardData.setKsn(cardData.getEncryptionKsn());
        magStripeCardData.setMaskedPan(cardData.getPan());
        magStripeCardData.setServiceCode(cardData.getServiceCode());
        magStripeCardData.setFallback(cardData.isSwipeFallback());
        magStripeCardData.setCardEncryptionFormat(cardData.getCardEncryptionFormat());
        magStripeCardData.setTrackDataFormat(cardData.getTrackDataFormat());
        return magStripeCardData;
    }

    /**
     * Runs one blocking device-information query. A worker thread writes deviceInformation and
     * then signals, while the caller waits on the signal and returns whatever the field holds at
     * that point.
     */
    static class RetrieveIngenicoDeviceTask {
        // how long to wait for the device information, in milliseconds
        private static final int DEVICE_INFO_TIMEOUT_MS = 20 * 1000;
        /**
         * Signalled by the worker thread once the wrapper call has returned.
         */
        private final ECLEventSignal eventSignal = new ECLEventSignal(commerceLogger, "RbaCardReader.RetrieveIngenicoDeviceTask");
        private final IngenicoRbaWrapper rbaWrapper;

        /**
         * Written on the worker thread and read by the caller after the wait. If the wait ends
         * before the worker writes it, the caller reads null.
         */
        private IngenicoDeviceInformation deviceInformation;

        RetrieveIngenicoDeviceTask(IngenicoRbaWrapper wrapper) {
            rbaWrapper = wrapper;
        }

        /**
         * Retrieve the device information from the card reader on a separate thread, waiting up to the timeout
         */
        public IngenicoDeviceInformation retrieveDeviceInformation(final boolean forceResetData, final boolean versionInfoOnly) {
            commerceLogger.debug("RbaCardReader.RetrieveIngenicoDeviceTask enters");
            Thread task = new Thread(() -> {
                commerceLogger.debug("RbaCardReader.RetrieveIngenicoDeviceTask starts thread");
                deviceInformation = rbaWrapper.getDeviceInformation(forceResetData, versionInfoOnly);
                commerceLogger.debug("RbaCardReader.RetrieveIngenicoDeviceTask got device info");

                // Signals only after the field has been written.
                eventSignal.signalCompletion();
            });

            task.start();
            eventSignal.waitForTaskToComplete(DEVICE_INFO_TIMEOUT_MS);

            return deviceInformation;
        }
    }

    /**
     * Result of preProcessEmvOutcome: completed when the MAC check passes or is not needed, failed
     * with the error otherwise, with progress passed through.
     */
    private interface PreProcessEmvTransactionOutcomeListener {
        void onPreProcessEmvTransactionOutcomeCompleted();
        void onPreProcessEmvTransactionOutcomeFailed(ECCError error);
        void onPreProcessEmvTransactionOutcomeProgress(ECLTransactionProgress progress);
    }

    /**
     * Result of postProcessEmvAuthRequestTlvData: completed with the tag map, to which MAC tags
     * may have been added, or failed with the MAC error.
     */
    static interface PostProcessEmvAuthRequestTlvDataListener {
        void onPostProcessEmvAuthRequestTlvDataCompleted(HashMap<String,String> tlvHashMap);
        void onPostProcessEmvAuthRequestTlvDataFailed(ECCError error);
        void onPostProcessEmvAuthRequestTlvDataProgress(ECLTransactionProgress progress);
    }
}
