package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLAccountType;
import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.ECLDeviceConnectionChangeReason;
import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.commerce.datatype.ECLEmvApplicationProviderRid;
import com.fenterio.commerce.datatype.ECLExtraChargeConfirmationOption;
import com.fenterio.commerce.datatype.ECLExtraChargeType;
import com.fenterio.commerce.datatype.ECLLanguageCode;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLMposAcceptanceDeviceMode;
import com.fenterio.commerce.datatype.ECLPaymentType;
import com.fenterio.commerce.datatype.ECLPosEntryCapability;
import com.fenterio.commerce.datatype.ECLPosEntryMode;
import com.fenterio.commerce.datatype.ECLTime;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;
import com.fenterio.commerce.datatype.ECLTriState;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.commerce.ui.ECLUiFrameworkListener;
import com.fenterio.terminal.roam.CardReaderModes;
import com.fenterio.terminal.roam.RoamRuaWrapper;
import com.fenterio.terminal.roam.RuaCapkData;
import com.fenterio.terminal.roam.RuaCardReadSource;
import com.fenterio.terminal.roam.RuaCardReaderMode;
import com.fenterio.terminal.roam.RuaPaymentType;
import com.fenterio.terminal.roam.RuaSignatureRequestReason;
import com.fenterio.terminal.roam.RuaTransactionFlowSignatureRuleType;
import com.fenterio.terminal.roam.RuaTransactionType;
import com.fenterio.terminal.roam.RuaWrapperException;
import com.fenterio.terminal.roam.RuaWrapperStatus;
import com.fenterio.terminal.roam.connectivity.RuaDevicePairingListener;
import com.fenterio.terminal.roam.dto.RuaAuthorizationResponse;
import com.fenterio.terminal.roam.dto.RuaCardData;
import com.fenterio.terminal.roam.dto.RuaCardReadRequest;
import com.fenterio.terminal.roam.dto.RuaEmvApplicationSelectionResponse;
import com.fenterio.terminal.roam.dto.RuaEmvAuthorizationConfirmation;
import com.fenterio.terminal.roam.dto.RuaEmvAuthorizationRequest;
import com.fenterio.terminal.roam.dto.RuaEmvAuthorizationResponse;
import com.fenterio.terminal.roam.dto.RuaEmvCapkUpdateRequest;
import com.fenterio.terminal.roam.dto.RuaTransactionFlowAuthorizationRequest;
import com.fenterio.terminal.roam.dto.RuaTransactionFlowProperties;
import com.fenterio.terminal.roam.dto.RuaTransactionFlowSignatureRule;
import com.fenterio.terminal.roam.error.RuaWrapperError;
import com.fenterio.terminal.roam.transaction.DefaultTransactionFlow;
import com.fenterio.terminal.roam.transaction.RuaTrackDataFormat;
import com.fenterio.terminal.roam.transaction.listener.RuaDefaultTransactionFlowListener;
import com.fenterio.terminal.roam.util.RuaTlvData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class represents the RoaM implementation of a {@link CardReaderImplInterface}.
 */
class RuaCardReader extends CardReaderImplInterfaceDefaultImplementation {

    /**
     * Tag read from the confirmation TLV data; its value is stored as the ICC issuer script
     * results of an EMV outcome in onEmvAuthConfirmationDataAvailable.
     */
    private static final String EMV_SCRIPT1_RESULTS = "9F5B";
    /**
     * Tag whose value is stored as the ICC final TSI on an existing EMV outcome, or passed to the
     * constructor of a new outcome when the transaction has none yet.
     */
    private static final String EMV_TSI = "9B";

    private static final Logger slf4jlogger = LoggerFactory.getLogger(RuaCardReader.class);

    /**
     * Commerce logger built around the slf4j logger above; every log call in this class goes
     * through this one.
     */
    private static final CommerceLogger logger = CommerceLogger.getLogger(slf4jlogger, RuaCardReader.class.getName());

    /**
     * Reader name passed to the wrapper by connect and pair. It is not final because each
     * non-temporary attribute fetch replaces it with the name the device reports.
     */
    private String name;
    
    /**
     * Used to post wrapper calls for transactions, card-read start and cancel, key updates, status
     * refresh, reboot, shutdown timeout and pairing; connect, disconnect and update call the
     * wrapper on the caller's thread instead.
     */
    private final ECLDispatcher dispatcher;
    private final RoamRuaWrapper rua;
    /**
     * Cached reader attributes. Set when a connect succeeds or when attributes are fetched with
     * temporary false; null before either, and while null getSerialNumber returns null.
     */
    private ECLCardReaderAttributes cardReaderAttributes;

    /**
     * Receives wrapper operation callbacks once initialize registers it, and forwards them to the
     * RuaTransactionListener helpers added by card-read, key, status, reboot and shutdown-timeout
     * requests.
     */
    private final RuaProxyOperationsListener ruaProxyOperationsListener;
    /**
     * Receives wrapper update callbacks once initialize registers it, and forwards them to the
     * RuaUpdateListener helper added by update.
     */
    private final RuaProxyUpdateListener ruaProxyUpdateListener;
    /**
     * Registered with the wrapper in the constructor and detached in deviceWillBeReleased;
     * connect, disconnect and disconnect listeners all hang their helpers on it.
     */
    private final RuaProxyConnectionListener ruaProxyConnectionListener;
    
    /**
     * Maps each caller disconnect listener to the wrapper connection listener built for it, so
     * addDisconnectListener can skip duplicates and removeDisconnectListener can detach exactly
     * the instance that was added.
     */
    private final HashMap<CardReaderImplInterface.DisconnectListener, RuaConnectionListener> disconnectListeners;
    
    /**
     * Creates the three proxies and attaches only the connection proxy to the wrapper right away,
     * so connection events reach this adapter even before initialize runs.
     */
    public RuaCardReader(ECLDispatcher dispatcher, RoamRuaWrapper rua, String name) {

        this.dispatcher = dispatcher;

        this.name = name;
        this.rua = rua;

        this.ruaProxyOperationsListener = new RuaProxyOperationsListener();
        this.ruaProxyUpdateListener = new RuaProxyUpdateListener();
        this.ruaProxyConnectionListener = new RuaProxyConnectionListener();
        
        // Paired with the removal in deviceWillBeReleased; the operation and update proxies are
        // attached later, in initialize.
        this.rua.addWrapperConnectionListener(this.ruaProxyConnectionListener);
        
        disconnectListeners = new HashMap<>();
    }

    // ==========================================================================
    // CardReaderImplInterfaceDefaultImplementation
    // ==========================================================================
    /**
     * {@inheritDoc}
     */
    @Override
    public void deviceWillBeReleased() {
        // Only the connection proxy is detached here; the operation and update listeners set on
        // the wrapper in initialize are left in place.
        this.rua.removeWrapperConnectionListener(this.ruaProxyConnectionListener);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void addDisconnectListener(CardReaderImplInterface.DisconnectListener listener) {

        // A listener already present is not wrapped a second time, so repeated adds have no extra
        // effect and a single remove detaches it.
        if (disconnectListeners.containsKey(listener)) {
            return;
        }
        
        // The wrapper listener reacts only to disconnects; connect and connect-failure events pass
        // through it with no effect.
        RuaConnectionListener connectionListener = new RuaConnectionListener() {
            @Override
            public void onDisconnect() {
                // The operations proxy is told about the disconnect, with
                // ECLCardReaderDisconnected, before the caller's listener. The caller always
                // receives DISCONNECTED_UNKNOWN because onDisconnect carries no reason to map.
                ruaProxyOperationsListener.disconnected(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderDisconnected));
                listener.onDisconnect(ECLDeviceConnectionChangeReason.DISCONNECTED_UNKNOWN);
            }

            @Override
            public void onDeviceConnect(ECLCardReaderAttributes attributes) {
            }

            @Override
            public void onDeviceConnectFailure(ECLCommerceError error) {
            }
        };
        
        logger.info("adding {} to RUA proxy connection listener", connectionListener);

        this.ruaProxyConnectionListener.addConnectionListener(connectionListener);
        
        disconnectListeners.put(listener, connectionListener);
    }

    @Override
    public ECLDeviceConnectionChangeReason getConnectedReason() {
        // No connect reason is recorded anywhere in this class, so the same value is returned
        // however the connection was made.
        return ECLDeviceConnectionChangeReason.CONNECTED_UNKNOWN;
    }
    
    @Override
    public boolean isConnectionSecured() {
        // Fixed answer; nothing about the wrapper connection is inspected.
        return true;
    }

    @Override
    public void removeDisconnectListener(CardReaderImplInterface.DisconnectListener listener) {

        // For a listener that was never added, get returns null, and that null is what is handed
        // to removeConnectionListener below.
        RuaConnectionListener connectionListener = this.disconnectListeners.get(listener);

        if (this.ruaProxyConnectionListener != null) {
            logger.info("removing {} to RUA proxy connection listener", connectionListener);
            this.ruaProxyConnectionListener.removeConnectionListener(connectionListener);
        }
        
        // Removing the map entry lets the same listener be added again later and wrapped afresh.
        this.disconnectListeners.remove(listener);
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public String getSerialNumber() {

        // Reads only the cached attributes and never queries the wrapper, so it returns null until
        // connect or a non-temporary attribute fetch has filled the cache.
        if (this.cardReaderAttributes != null) {
            return cardReaderAttributes.getSerialNumber();
        }

        return null;
    }

    // ==========================================================================
    // CardReaderImplInterface
    // ==========================================================================

    @Override
    public ECLCardReaderAttributes getCurrentAttributesForInitializedCardReader() {

        // Returns the cache when present; otherwise fetches from the device and, since temporary
        // is false, stores the result and updates the name.
        if (cardReaderAttributes != null) {
            return cardReaderAttributes;
        }

        return this.getAttributesForInitializedCardReader(true, false);
    }

    /**
     * Converts the wrapper's current device information on every call; the refresh flag has no
     * effect. With temporary true the result is returned without touching the cache or the name,
     * and a null conversion result also leaves both unchanged and is returned as null.
     */
    @Override
    public ECLCardReaderAttributes getAttributesForInitializedCardReader(boolean refresh, boolean temporary) {

        /*
         * NOTE: refresh is ignored
         */

        ECLCardReaderAttributes attributes = RuaDeviceInformationToCardReaderAttributes.convert(this.rua.getDeviceInformation());

        if (attributes != null && ! temporary) {

            this.cardReaderAttributes = attributes;
            // From here on, connect and pair use the name the device reported rather than the one
            // given to the constructor.
            this.name = this.cardReaderAttributes.getName();
        }

        return attributes;
    }

    @Override
    public boolean isUpToDate() throws ECLCommerceException {

        try {

            // Wrapper failures are converted to a commerce error and rethrown carrying only that
            // error's code; the wrapper exception itself is not passed on as a cause.
            return this.rua.isUpToDate();

        } catch (RuaWrapperException e) {

            ECLCommerceError commerceError = RuaWrapperErrorToCommerceError.convert(e.getError());

            throw new ECLCommerceException(commerceError.getCode());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void connect(final StateMachineStateListener listener) {

        // Adds a one-shot connection listener before calling the wrapper, so a callback raised
        // during connect already has a receiver. Whichever of connect, connect failure or
        // disconnect arrives first ends the request and removes the listener.
        RuaCardReader.logger.info("RuaCardReader: connect");

        /*
         * TODO - figure out multi-register listener functionality (should be be
         * tracking these?, or do folks get force removed?)
         */
        this.ruaProxyConnectionListener.addConnectionListener(new RuaConnectionListener() {

            @Override
            public void onDeviceConnect(ECLCardReaderAttributes readerAttributes) {
                // Caches the attributes delivered with the connect event, so
                // getCurrentAttributesForInitializedCardReader can answer later without a device
                // query.
                cardReaderAttributes = readerAttributes;
                listener.completed();
                // Removed after completed, so each connect request reports exactly one result
                // through this helper.
                ruaProxyConnectionListener.removeConnectionListener(this);
            }

            @Override
            public void onDeviceConnectFailure(ECLCommerceError error) {
                listener.failed(error);
                ruaProxyConnectionListener.removeConnectionListener(this);

            }

            @Override
            public void onDisconnect() {
                // A disconnect before the connect finishes is reported to the caller as a failure
                // with ECLCardReaderDisconnected.
                listener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderDisconnected));
                ruaProxyConnectionListener.removeConnectionListener(this);
            }
        });

        // Uses the current name, which an earlier non-temporary attribute fetch may already have
        // replaced.
        this.rua.connect(this.getName());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void initialize(final StateMachineStateListener listener) {

        // Attaches the operation and update proxies to the wrapper and reports completion at once;
        // nothing on the device is queried or awaited.
        RuaCardReader.logger.info("RuaCardReader: initialize");

        // TODO - figure out initialization process

        RuaCardReader.logger.info("setting RUA operation listener to {}", this.ruaProxyOperationsListener);
        // Helpers added later through addTransactionListener only hear wrapper operation events
        // once this registration has happened.
        this.rua.setWrapperOperationListener(this.ruaProxyOperationsListener);

        RuaCardReader.logger.info("setting RUA update listener to {}", this.ruaProxyUpdateListener);
        this.rua.setWrapperUpdateListener(this.ruaProxyUpdateListener);

        /*
         * TODO - capture status updates to provide progress
         */

        listener.completed();
    }

    /**
     * Nothing is held here to clear; loadSessionKeys likewise ignores its input.
     */
    @Override
    public void clearSessionKeys() {
    }

    /**
     * No per-language state is kept, so there is nothing to release.
     */
    @Override
    public void currentLanguageNotNeededAnymore() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void disconnect(final StateMachineStateListener listener) {

        // Completion is signalled solely by the wrapper's onDisconnect event; there is no failure
        // path, and the helper stays registered until that event arrives.
        RuaCardReader.logger.info("RuaCardReader: disconnect");

        this.ruaProxyConnectionListener.addConnectionListener(new RuaConnectionListener() {

            @Override
            public void onDisconnect() {
                listener.completed();
                ruaProxyConnectionListener.removeConnectionListener(this);
            }

            @Override
            public void onDeviceConnect(ECLCardReaderAttributes attributes) {
            }

            @Override
            public void onDeviceConnectFailure(ECLCommerceError error) {
            }
        });

        // Called directly, not through the dispatcher, after the helper is in place so the
        // disconnect event has a receiver.
        this.rua.disconnect();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void update(final CardReaderStateMachine.UpdateListener listener, final boolean force) {

        // Registers a helper update listener and then starts the update on the wrapper directly.
        // The force flag is only logged and does not change the request.
        RuaCardReader.logger.info("RuaCardReader: update, force = {}", force);

        // Update types other than FIRMWARE and FENTERIO raise no start progress.
        this.ruaProxyUpdateListener.addUpdateListener(new RuaUpdateListener() {

            // Start events do not remove the helper; only a failure or a success ends this update
            // request.
            @Override
            public void onDeviceUpdateStarting(final ECLCommerceCardReaderUpdateType updateType) {

                // TODO - figure out target (app, card reader, keys [always?])

                if (updateType == ECLCommerceCardReaderUpdateType.FIRMWARE) {

                    listener.progress(ECLTransactionProgress.FIRMWARE_UPDATE_STARTED);
                    
                } else if (updateType == ECLCommerceCardReaderUpdateType.FENTERIO) {

                    listener.progress(ECLTransactionProgress.FENTERIO_UPDATE_STARTED);
                }
            }

            @Override
            public void onDeviceUpdateRequiresManualReboot() {

                // The reboot requirement is passed on without removing the helper, so a later
                // success or failure still reaches the same caller.
                listener.requiresManualReboot();
            }

            @Override
            public void onDeviceUpdateFailure(final ECLCommerceError error) {

                // TODO - capture update target, set error based on that
                listener.progress(ECLTransactionProgress.DEVICE_UPDATE_ABORTED);
                // The DEVICE_UPDATE_ABORTED progress is sent before failed, while the caller's
                // request is still open.
                listener.failed(error);

                // Removed only after the caller is notified, so later update events from another
                // request are not delivered to this one.
                ruaProxyUpdateListener.removeUpdateListener(this);
            }

            @Override
            public void onDeviceUpdateSuccess() {

                // TODO - capture update target, set progress based on that
                listener.progress(ECLTransactionProgress.DEVICE_UPDATE_COMPLETED);
                // DEVICE_UPDATE_COMPLETED progress precedes completed for the same reason as on
                // the failure path.
                listener.completed();

                ruaProxyUpdateListener.removeUpdateListener(this);
            }
        });

        /*
         * TODO - capture status updates to provide progress
         * 
         * TODO - capture target update (app, card reader, key) for progress
         * 
         * TODO - figure out basis of 'percent complete' progress update
         */

        this.rua.doDeviceUpdate();
    }

    /*
     * ========================================================================= =
     * Transaction
     * ========================================================================= =
     */

    /*
     * The transaction flow listener is mapped onto the transaction state machine: card data, confirmations,
     * signature requests and results are converted and passed to the state machine listener.
     */
    @Override
    public void startTransaction(final CardReader cardReader, final StateMachineTransactionStateListener listener,
            final ECLUiFrameworkListener uiFrameworkListener, final ECLCardReaderTransactionDetails transactionDetails) {

        // Any exception thrown while the flow is being set up is logged here and not rethrown, so
        // it never reaches the caller of startTransaction.
        try {
            _startTransaction(cardReader, listener, transactionDetails);
        } catch(Exception e) {
            logger.error("startTrans", e);
        }
    }

    /**
     * Builds a RuaCardReaderTransaction, wires a DefaultTransactionFlow listener that converts
     * flow callbacks into state-machine events, fills RuaTransactionFlowProperties from the
     * details, and posts the flow start to the dispatcher. A balance inquiry is failed and
     * completed at once, before any flow is obtained.
     */
    private void _startTransaction(final CardReader cardReader, final StateMachineTransactionStateListener listener,
                    final ECLCardReaderTransactionDetails transactionDetails) {

        RuaCardReader.logger.info("RuaCardReader: startTransactionOnCardReader");

        // Created before the balance-inquiry check so that even the immediate failure is reported
        // against a transaction object.
        final RuaCardReaderTransaction transaction = new RuaCardReaderTransaction(transactionDetails);

        // balance inquiry is not supported by this reader
        if (transactionDetails.getType() == ECLTransactionType.BALANCE_INQUIRY) {

            logger.info("RuaCardReader: startTransactionOnCardReader does not support BALANCE_INQUIRY");
            listener.transactionFailed(transaction, new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderTransactionTypeNotSupported));
            // transactionFailed is followed by completed, which closes the state-machine request;
            // the other failure paths in this class use the same pairing.
            listener.completed();
            return;
        }

        // The flow callbacks read the listener from the transaction, and
        // handleEmvTransactionOutcome and the transport-error handler later replace it there.
        transaction.setListener(listener);

        final DefaultTransactionFlow transactionFlow = this.rua.getTransactionFlowFactory().getDefaultTransactionFlow();

        // Stored on the transaction because the handle and cancel methods receive only the
        // transaction and must reach this same flow to answer or end it.
        transaction.setTransactionFlow(transactionFlow);

        transactionFlow.setTransactionFlowListener(new RuaDefaultTransactionFlowListener() {

            /*
             * Responds to RuaTransactionFlowListener
             */
            @Override
            public void onStatusUpdate(final RuaWrapperStatus ruaWrapperStatus) {

                // Callbacks arriving while the card reader reports no active transaction are
                // dropped. Each callback below that reaches the state machine starts with the same
                // check.
                if (cardReader.getActiveTransaction() == null) {

                    return;
                }

                RuaCardReader.logger.info("TransactionFlowListener: onStatusUpdate - {}", ruaWrapperStatus);

                // Progress values with no mapping, which come back as null, and values already
                // handled by the TRANSACTION operation are not forwarded.
                ECLTransactionProgress transactionProgress = RuaWrapperStatusToTransactionProgress.convert(ruaWrapperStatus);

                if (transactionProgress != null
                    && ! CardReaderStateMachine.CardReaderOperation.TRANSACTION.isProgressHandled(transactionProgress)) {

                    transaction.getListener().progress(transactionProgress);
                }
            }

            @Override
            public void onEmvApplicationSelectionRequired(final List<ECLEmvApplication> applications) {

                if (cardReader.getActiveTransaction() == null) {

                    return;
                }

                RuaCardReader.logger.info("RuaCardReader(TransactionFlowListener): onEmvApplicationSelectionRequired");

                // The answer comes back through handleEmvApplicationSelection, which sends the
                // chosen application to this flow, or through handleEmvApplicationSelectionError
                // or cancelEmvApplicationSelection, which end it.
                transaction.getListener().needsApplicationSelection(transaction, applications);
            }

            @Override
            public void onEmvAuthRequestDataAvailable(final RuaEmvAuthorizationRequest emvAuthorizationRequest) {

                if (cardReader.getActiveTransaction() == null) {

                    return;
                }

                RuaCardReader.logger.info("RuaCardReader(TransactionFlowListener): onEmvAuthRequestDataAvailable");

                // Every EMV tag of the request is copied into a plain map, which then feeds both
                // the encoded TLV string and the choice of application provider.
                RuaTlvData tlvData = emvAuthorizationRequest.getTlvData();
                Set<String> emvTags = tlvData.getEmvTags();

                // Sized to the tag count; the up to three extra entries added below may make the
                // map grow.
                HashMap<String, String> rawTlvData = new HashMap<>(emvTags.size());

                for (String tag : emvTags) {
                    String value = tlvData.getEmvTagValue(tag);
                    logger.debug("RuaCardReader(TransactionFlowListener): onEmvAuthorizationRequest - tag={}, value={}", tag, value);
                    rawTlvData.put(tag, value);
                }
                // The KSN, the combined encrypted track data and the EMV key date are held outside
                // the tag set, so they are added under the keys C0, D0 and 40 when present.
                // HashMap.put replaces any tag of the same name already copied, and absent values
                // leave those keys out.
                if (tlvData.getEncryptionKsn() != null) {
                    rawTlvData.put("C0", tlvData.getEncryptionKsn());
                    logger.debug("RuaCardReader(TransactionFlowListener): onEmvAuthorizationRequest - added ksn tag");
                }
                if (tlvData.getTrackAllEncrypted() != null) {
                    rawTlvData.put("D0", tlvData.getTrackAllEncrypted());
                    logger.debug("RuaCardReader(TransactionFlowListener): onEmvAuthorizationRequest - added track data tag");
                }
                String emvKeyDate = tlvData.getEmvKeyDate();
                if (emvKeyDate != null) {
                    rawTlvData.put("40", emvKeyDate);
                    logger.debug("RuaCardReader(TransactionFlowListener): onEmvAuthorizationRequest - added EMV key date tag");
                }

                String encodedTLVData = null;

                StateMachineTransactionStateListener listener = transaction.getListener();

                try {
                    // A translation failure fails and completes the transaction, then ends the
                    // flow with a general error; no card data is delivered.
                    encodedTLVData = TlvDictionaryTranslator.translateToString(rawTlvData);
                } catch (TlvDictionaryTranslator.TlvJniInitializationException e) {
                    logger.info("failed to translate tlv data from outcome");
                    listener.transactionFailed(transaction, new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderEmvTlvTranslationFailure));
                    listener.completed();
                    transactionFlow.endTransactionWithError(RuaWrapperError.GeneralError.GeneralError);
                    return;
                }

                // The provider is chosen from the raw map, including any C0, D0 and 40 entries
                // added above.
                ECLEmvApplicationProviderRid rid = ECLEmvApplicationProviderRid.determineApplicationProviderFromTlvDataMap(rawTlvData);

                // A contactless read becomes EMV_PROXIMITY and every other source EMV_CONTACT; the
                // entry mode below follows the same split.
                ECLCardEntryType source = emvAuthorizationRequest.getCardSource() == RuaCardReadSource.CONTACTLESS ? ECLCardEntryType.EMV_PROXIMITY : ECLCardEntryType.EMV_CONTACT;

                // Dual-interface capability is reported when the request says contactless EMV is
                // supported, contact-only otherwise.
                ECLPosEntryCapability capability = emvAuthorizationRequest.isEmvContactlessSupported() ? ECLPosEntryCapability.EMV_CHIP_DUAL_INTERFACE : ECLPosEntryCapability.EMV_CHIP_CONTACT_ONLY;
                ECLPosEntryMode posEntryMode = source == ECLCardEntryType.EMV_PROXIMITY ? ECLPosEntryMode.EMV_CHIP_PROXIMITY : ECLPosEntryMode.EMV_CHIP_WITH_CVV_OR_ICVV;

                ECLEmvCardData emvCardData = new ECLEmvCardData(rid, source, capability, posEntryMode, encodedTLVData, rawTlvData);

                // convertTrackDataFormat switches on the value, so a null format from the wrapper
                // throws a NullPointerException here.
                ECLTrackDataFormat trackDataFormat = convertTrackDataFormat(tlvData.getTrackDataFormat());
                emvCardData.setExtraChargeConfirmationOption(ECLExtraChargeConfirmationOption.IN_POS); // always in pos for roam
                // The lookup data repeats the KSN, combined track data, format, entry mode and
                // source, typed as encrypted track data with no extra charge.
                ECLCardEligibilityLookupData lookupData = getEclCardEligibilityLookupData(tlvData.getEncryptionKsn(), tlvData.getTrackAllEncrypted(), trackDataFormat,
                        posEntryMode, source);
                emvCardData.setExtraChargeLookupData(lookupData);

                logger.debug("onEmvAuthorizationRequest: tlv data = {}", encodedTLVData);

                emvCardData.setKsn(tlvData.getEncryptionKsn());

                emvCardData.setEncryptedCombineTrackData(tlvData.getTrackAllEncrypted());
                emvCardData.setEmvKeyDate(emvKeyDate);
                emvCardData.setEmvCardEntryType(emvAuthorizationRequest.getEmvCardEntryType());
                emvCardData.setTrackDataFormat(trackDataFormat);
                // Applies the fixed PIN, verification, output and mPOS values shared with
                // converted swipe data.
                updateCardDataInGeneral(emvCardData);

                // Both bypass flags are written into the transaction details before the card data
                // is handed over, so they are set by the time the state machine processes it.
                checkBypassCreditSurcharge(transaction, rua.bypassCreditSurcharge());
                checkBypassDcc(transaction, emvAuthorizationRequest.isBypassDcc());

                // The host answer arrives later through handleEmvTransactionOutcome or one of its
                // error variants.
                listener.providedEMVCardData(transaction, emvCardData);
            }

            @Override
            public void onEmvAuthConfirmationDataAvailable(final RuaEmvAuthorizationConfirmation confirmationData) {

                if (cardReader.getActiveTransaction() == null) {

                    return;
                }

                // Null TLV data skips all outcome reconciliation; the current outcome, possibly
                // null, is still passed on below.
                final RuaTlvData tlvData = confirmationData.getTlvData();

                // The outcome stored by handleEmvTransactionOutcome or the transport-error
                // handler, or null if neither has run.
                ECLCardTransactionOutcome outcome = transaction.getOutcome();

                if (tlvData != null) {

                    RuaCardReader.logger.debug("tlv: {}", tagsToString(tlvData));

                    final String issuerAuthData = tlvData.getEmvTagValue(EMV_TSI);

                    // The card's own result: APPROVED for contactless, otherwise derived from the
                    // cryptogram information data.
                    ECLTransactionAuthorizationResult result = convertResponseCryptogramInformationData(confirmationData);

                    if (outcome != null) {

                        if (outcome instanceof ECLEmvCardTransactionOutcome) {

                            ECLEmvCardTransactionOutcome emvOutcome = (ECLEmvCardTransactionOutcome) outcome;

                            // the host approved but the card did not: reverse when allowed, otherwise keep the approval
                            if ((outcome.isApproved()) && (result != ECLTransactionAuthorizationResult.APPROVED)) {

                                // Example: the host approved and the card returns DECLINED. With
                                // reversal allowed the outcome is reversed with DECLINED; without
                                // it the outcome is forced back to APPROVED.
                                if (transactionDetails.isReverseAllowed()) {

                                    emvOutcome.reverse(result);

                                } else {

                                    outcome.updateResult(ECLTransactionAuthorizationResult.APPROVED);
                                }

                            } else if (outcome.isApproved() && (ECLTransactionAuthorizationResult.APPROVED != result || !outcome.isPartialOrOfflineApproval())) {

                                // Only reached when the host approved and the card also returned
                                // APPROVED, since the branch above takes every other approved
                                // case; the result is then rewritten unless the outcome is a
                                // partial or offline approval. A host decline is left unchanged by
                                // the card result.
                                outcome.updateResult(result);
                            }

                            // TSI and script results are recorded on every EMV outcome that
                            // reaches this point, whichever branch above ran.
                            emvOutcome.setIccFinalTsi(issuerAuthData);
                            emvOutcome.setIccIssuerScriptResults(tlvData.getEmvTagValue(EMV_SCRIPT1_RESULTS));

                        } else {

                            // A non-EMV outcome is not updated but is still passed to the listener
                            // below.
                            logger.warn("outcome not for emv");
                        }

                    } else {

                        // Without a host outcome, a new EMV outcome is built from the card result,
                        // the current time and the EMV_TSI value, and stored so later callbacks
                        // see it.
                        outcome = new ECLEmvCardTransactionOutcome(result, new Date(), issuerAuthData);
                        transaction.setOutcome(outcome);
                    }

                } else {

                    logger.warn("NULL tlv data");
                }

                // Delivered on every path, including the null TLV and non-EMV cases.
                transaction.getListener().providedAuthorizationConfirmation(transaction, outcome);
            }

            @Override
            public void onSignatureRequired(final RuaSignatureRequestReason reason) {

                if (cardReader.getActiveTransaction() == null) {

                    return;
                }

                RuaCardReader.logger.info("RuaCardReader(TransactionFlowListener): onSignatureRequired");

                StateMachineTransactionStateListener listener = transaction.getListener();

                ECLSignatureRequestReason signatureRequestReason;

                // Only the two capture-related reasons map by name; every other wrapper reason
                // becomes UNKNOWN.
                switch(reason) {

                case CVM_REQUIRED_DEVICE_CAPTURE_ERROR:
                    signatureRequestReason = ECLSignatureRequestReason.CVM_REQUIRED_DEVICE_CAPTURE_ERROR;
                    break;
                case CVM_REQUIRED_DEVICE_CAPTURE_NOT_SUPPORTED:
                    signatureRequestReason = ECLSignatureRequestReason.CVM_REQUIRED_DEVICE_CAPTURE_NOT_SUPPORTED;
                    break;
                default:
                    signatureRequestReason = ECLSignatureRequestReason.UNKNOWN;
                    break;
                }

                // Passes the transaction's current outcome, which may still be null.
                listener.signatureRequired(transaction, transaction.getOutcome(), signatureRequestReason);
            }

            @Override
            public void onEmvTransactionCompleted() {

                if (cardReader.getActiveTransaction() == null) {

                    return;
                }

                StateMachineTransactionStateListener listener = transaction.getListener();

                // Completion reports whatever outcome the transaction holds at this point, which
                // is null if none was ever set.
                listener.transactionCompleted(transaction, transaction.getOutcome());
                listener.completed();
            }

            @Override
            public void onEmvTransactionFailed(final RuaWrapperError ruaWrapperError) {

                if (cardReader.getActiveTransaction() == null) {

                    return;
                }

                // TODO - figure out how if something went wrong before the business logic can figure it out
                // TODO - if we're sure an ECLCardTransactionOutcome has been provided, should do something w/ it...

                ECLCommerceError error = RuaWrapperErrorToCommerceError.convert(ruaWrapperError);

                // The converted wrapper error is applied to this outcome, if any, before the
                // approval check below.
                ECLTransactionOutcome outcome = transaction.getOutcome();

                StateMachineTransactionStateListener listener = transaction.getListener();

                if (outcome != null) {

                    // With an outcome present, the error is attached and the transaction is
                    // reported as completed rather than failed, so the host result travels with
                    // it.
                    outcome.setError(error);

                    if (outcome instanceof ECLEmvCardTransactionOutcome) {

                        ECLEmvCardTransactionOutcome emvOutcome = (ECLEmvCardTransactionOutcome) outcome;

                        // An approved outcome is reversed when allowed; otherwise it is kept as
                        // APPROVED and the error just attached is cleared again.
                        if (ECLTransactionAuthorizationResult.isApproved(outcome.getAuthorizationResult())) {
                            
                            if (transactionDetails.isReverseAllowed()) {

                                emvOutcome.reverse();

                            } else {
                                emvOutcome.updateResult(ECLTransactionAuthorizationResult.APPROVED);
                                outcome.setError(null);
                            }
                        }
                    }

                    listener.transactionCompleted(transaction, outcome);

                } else {

                    // Without any outcome the converted wrapper error is reported as a plain
                    // failure.
                    listener.transactionFailed(transaction, error);
                }
                
                listener.completed();
            }

            @Override
            public void onIgnoredAuthResponse() {

                // Ignored flow events are only logged; the state machine is not told about them.
                RuaCardReader.logger.debug("auth response not accepted");
            }

            @Override
            public void onIgnoredEmvTransactionStart() {

                RuaCardReader.logger.debug("start txn not accepted");
            }

            @Override
            public void onIgnoredEmvTransactionEnd() {

                RuaCardReader.logger.debug("end txn not accepted");
            }

            // Mag-stripe path: the card data is converted to swiped data, typed DEBIT or CREDIT
            // from the payment type, and handed to the state machine, whose answer returns through
            // handleMagStripeTransactionOutcome or its error variant.
            @Override
            public void onAuthRequestDataAvailable(final RuaTransactionFlowAuthorizationRequest authRequestData) {

                if (cardReader.getActiveTransaction() == null) {

                    return;
                }

                RuaCardData cardData = authRequestData.getCardData();

                // convertRuaToSwipedData returns null for null card data, and setCardType below
                // would then throw a NullPointerException.
                ECLMagStripeCardData swipeData = RuaCardReader.this.convertRuaToSwipedData(cardData);

                swipeData.setCardType(RuaCardReader.this.convertPaymentType(authRequestData.getPaymentType()));

                StateMachineTransactionStateListener listener = transaction.getListener();

                // Only the credit surcharge flag is checked on this path; the DCC bypass is set
                // only for EMV card data.
                checkBypassCreditSurcharge(transaction, rua.bypassCreditSurcharge());

                listener.providedMagStripeCardData(transaction, swipeData);
            }
        });

        final RuaTransactionFlowProperties transactionProperties = new RuaTransactionFlowProperties();

        // Supported entry types from the details become the reader modes the flow may use.
        final CardReaderModes modes = convertCardReaderModes(transactionDetails);
        transactionProperties.setSupportedCardReaderModes(modes);

        // The total from the details is used as the flow's base amount.
        transactionProperties.setTransactionBaseAmount(transactionDetails.getTotal());
        transactionProperties.setTransactionType(convertTransactionType(transactionDetails.getType()));

        // Custom gratuity entry is set only when the gratuity flow is turned on; otherwise both
        // keep the properties' defaults.
        if (transactionDetails.isGratuitySupported()) {

            transactionProperties.setUseGratuityFlow(true);
            transactionProperties.setGratuityCustomEntryAllowed(transactionDetails.isGratuityCustomAmountAllowed());
        }

        transactionProperties.setCashbackSupported(transactionDetails.isCashbackSupported());
        transactionProperties.setCashBackLimit(transactionDetails.getCashbackLimit());
        transactionProperties.setDccSupported(transactionDetails.isDccSupported());

        // Each allowed card type is mapped to a wrapper payment type, and types with no mapping
        // are skipped. An empty list adds nothing, leaving the properties' own payment type list
        // as it was.
        if (!transactionDetails.getAllowedCards().isEmpty()) {

            for (final ECLCardType cardType : transactionDetails.getAllowedCards()) {

                RuaPaymentType ruaPaymentType = RuaWrapperPaymentTypeToTenderType.convert(cardType);

                if (ruaPaymentType == null) {

                    continue;
                }

                transactionProperties.getAllowedPaymentTypes().add(ruaPaymentType);
            }
        }

        // A signature rule is added only when the details ask for signatures on non-EMV credit.
        if (transactionDetails.isNonEmvCreditSignatureRequired()) {

            RuaTransactionFlowSignatureRule rule = new RuaTransactionFlowSignatureRule(
                    RuaTransactionFlowSignatureRuleType.NON_EMV_CREDIT_SIGNATURE_REQUIRED);

            transactionProperties.addTransactionFlowSignatureRule(rule);
        }

        /*
         * set explicit signature option (optional)
         */
        transactionProperties.setSignatureOption(transactionDetails.getSignatureOption());

        /*
         * NOTE - enter the library through the dispatcher
         */
        this.dispatcher.postRunnable(new Runnable() {

            @Override
            public void run() {

                /*
                 * NOTE - signal we're starting (after the error check above, which can fail w/o starting)
                 */
                transaction.getListener().transactionStarted(transaction);

                // The flow listener was set above, before this start, so no flow callback can
                // arrive without it.
                transactionFlow.startTransaction(transactionProperties);
            }
        });

    }

    /**
     * Only sets the flag; a false input leaves any value already in the details untouched. The
     * flag is written as the string Y.
     */
    private void checkBypassCreditSurcharge(RuaCardReaderTransaction transaction, boolean bypassCreditSurcharge) {

        if (bypassCreditSurcharge) {
            transaction.getDetails().setBypassCreditSurcharge("Y");
        }
    }
    /**
     * Same pattern as the surcharge check: only a true input changes the details.
     */
    private void checkBypassDcc(RuaCardReaderTransaction transaction, boolean bypassDcc) {

        if (bypassDcc) {
            transaction.getDetails().setBypassDcc(true);
        }
    }

    /**
     * Debug method which converts the tags and values in a tlv data object to a printable string. Will return
     * <code>null</code> on any exception...
     * 
     * @param tlvData the data structure containing the tags and values
     * @return returns a translated string representation of the tlv data or <code>null</code> on any exception
     */
    private String tagsToString(final RuaTlvData tlvData) {

        // Null input returns null before the translator is touched.
        if (tlvData == null) {

            return null;
        }

        Set<String> tags = tlvData.getEmvTags();
        Map<String, String> tlvTagAndValues = new HashMap<>();

        for (String tag : tags) {

            tlvTagAndValues.put(tag, tlvData.getEmvTagValue(tag));
        }

        try {

            return TlvDictionaryTranslator.translateToString(tlvTagAndValues);

        } catch (Exception e) {

            /* we'll let it go since this is only use for debugging */
            return null;
        }
    }

    /**
     * Every payment type other than DEBIT, including null, maps to CREDIT.
     */
    private ECLCardType convertPaymentType(final RuaPaymentType paymentType) {

        if (paymentType == RuaPaymentType.DEBIT) {

            return ECLCardType.DEBIT;
        }

        return ECLCardType.CREDIT;
    }

    /**
     * Switching on a null source throws; sources not listed map to UNKNOWN. Contactless maps to
     * MSD_PROXIMITY here, while the EMV authorization path uses EMV_PROXIMITY for the same source.
     */
    private ECLCardEntryType convertSource(final RuaCardReadSource cardSource) {

        switch (cardSource) {

        case MAGSTRIPE:
            return ECLCardEntryType.SWIPE;
        case CONTACTLESS:
            return ECLCardEntryType.MSD_PROXIMITY;
        case EMV_CONTACT:
            return ECLCardEntryType.EMV_CONTACT;
        case MANUAL_ENTRY:
            return ECLCardEntryType.MANUALLY_ENTERED;
        default:
            return ECLCardEntryType.UNKNOWN;
        }
    }

    /**
     * Each supported entry type adds one reader mode; for example SWIPE plus EMV_CONTACT yields
     * MSR and CHIP. With no supported types the set is empty.
     */
    private CardReaderModes convertCardReaderModes(final ECLCardReaderTransactionDetails transactionDetails) {

        Set<RuaCardReaderMode> modes = new HashSet<>();

        if (transactionDetails.doesSupportEntryMode(ECLCardEntryType.SWIPE)) {

            modes.add(RuaCardReaderMode.MSR);
        }

        if (transactionDetails.doesSupportEntryMode(ECLCardEntryType.MSD_PROXIMITY)) {

            modes.add(RuaCardReaderMode.CONTACTLESS);
        }

        if (transactionDetails.doesSupportEntryMode(ECLCardEntryType.EMV_CONTACT)) {

            modes.add(RuaCardReaderMode.CHIP);
        }

        if (transactionDetails.doesSupportEntryMode(ECLCardEntryType.EMV_PROXIMITY)) {

            modes.add(RuaCardReaderMode.CHIP_CONTACTLESS);
        }

        if (transactionDetails.doesSupportEntryMode(ECLCardEntryType.MANUALLY_ENTERED)) {

            modes.add(RuaCardReaderMode.MANUAL_ENTRY);
        }

        return new CardReaderModes(modes);
    }

    private ECLTransactionAuthorizationResult convertResponseCryptogramInformationData(
                    final RuaEmvAuthorizationConfirmation confirmationData) {

        // contactless is always treated as approved
        if (confirmationData.getCardSource() == RuaCardReadSource.CONTACTLESS) {
            logger.debug("approved");
            return ECLTransactionAuthorizationResult.APPROVED;
        }
        // Non-contactless sources start at UNKNOWN and change only for cryptogram values 40 and
        // 00, compared without case; any other value, or null, stays UNKNOWN.
        ECLTransactionAuthorizationResult authorizationResult = ECLTransactionAuthorizationResult.UNKNOWN;

        String cryptogramInformationData = confirmationData.getCryptogramInformationData();

        if ("40".equalsIgnoreCase(cryptogramInformationData)) {
            logger.debug("approved");
            authorizationResult = ECLTransactionAuthorizationResult.APPROVED;
        } else if ("00".equalsIgnoreCase(cryptogramInformationData)) {
            logger.debug("declined");
            authorizationResult = ECLTransactionAuthorizationResult.DECLINED;
        }

        return authorizationResult;
    }

    /**
     * Sets the same fixed values on both EMV and swiped card data: no PIN entry, no PIN length,
     * signature or no CVM, no terminal output, and mPOS with dongle.
     */
    private void updateCardDataInGeneral(final ECLCardData cardData) {

        /*
         * TODO - get this data from the RuaDeviceInformation
         */
        cardData.setPinEntryCapability(ECLCardReaderPinEntryCapability.PIN_INCAPABLE);
        cardData.setPinLengthCapability(ECLCardReaderPinLengthCapability.NONE);
        // always support signature
        cardData.setCardholderVerificationCapabilities(Arrays.asList(
              ECLCardholderVerificationCapability.SIGNATURE, ECLCardholderVerificationCapability.NO_CVM));
        // An empty list means no terminal output capability is reported.
        cardData.setTerminalOutputCapabilities(Collections.emptyList());
        cardData.setMposAcceptanceDevice(ECLMposAcceptanceDeviceMode.MPOS_WITH_DONGLE);
    }

    /*
     * On any error the transaction flow is ended with endTransactionWithError.
     */
    @Override
    public void handleErrorBeforeInteraction(final StateMachineTransactionStateListener listener,
                    final CardReaderTransaction cardReaderTransaction, final ECCError error) {

        logger.debug("RuaCardReader: handleErrorBeforeInteraction");

        // The cast holds for transactions created by startTransaction; any other
        // CardReaderTransaction type throws ClassCastException.
        RuaCardReaderTransaction transaction = (RuaCardReaderTransaction) cardReaderTransaction;

        // The state machine hears of the failure and completion before the flow is ended.
        listener.transactionFailedFromExternal(transaction, error);
        listener.completed();

        // convertToRuaError returns GeneralError for every input, so the flow always ends with
        // that error here.
        transaction.getTransactionFlow().endTransactionWithError(this.convertToRuaError(error));
    }

    @Override
    public void handleEmvTransactionOutcome(final StateMachineTransactionStateListener listener, final CardReaderTransaction cardReaderTransaction, final ECLEmvCardTransactionOutcome outcome) {
        logger.info("RuaCardReader: handleEmvTransactionOutcome");

        // Stores the host outcome so onEmvAuthConfirmationDataAvailable can reconcile it with the
        // card's result, then sends the approval flag and the outcome's TLV tags to the flow.
        RuaCardReaderTransaction transaction = (RuaCardReaderTransaction) cardReaderTransaction;

        // The listener is replaced so the confirmation and completion callbacks reach the state
        // machine that supplied this outcome.
        transaction.setListener(listener);
        transaction.setOutcome(outcome);

        RuaEmvAuthorizationResponse authorizationResponse = new RuaEmvAuthorizationResponse(outcome.isApproved());

        // Tags with null values are left out of the response, and a null map sends only the
        // approval flag.
        Map<String, String> tags = EmvCardTransactionOutcomeTLVConversion.toMap(outcome, false);

        if (tags != null) {
            for (Iterator<String> it = tags.keySet().iterator(); it.hasNext();) {
                String tag = it.next();
                String value = tags.get(tag);
                if (value != null) {
                    authorizationResponse.putEmvTagValue(tag, value);
                    logger.debug("RuaCardReader: handleEmvTransactionOutcome - adding {} tag with {} to response", tag, value);
                }
            }
        }

        // The flow answers with a confirmation callback, which is where host and card results are
        // reconciled.
        transaction.getTransactionFlow().sendEmvAuthResponse(authorizationResponse);
    }

    @Override
    public void handleEmvTransactionOutcomeError(final StateMachineTransactionStateListener listener, final CardReaderTransaction cardReaderTransaction, final ECCError errorDtoInterface) {
        logger.debug("RuaCardReader: handleEmvTransactionOutcomeError");

        RuaCardReaderTransaction transaction = (RuaCardReaderTransaction) cardReaderTransaction;
        listener.transactionFailedFromExternal(transaction, errorDtoInterface);
        listener.completed();
        // Same sequence as the other error handlers: fail externally, complete, then end the flow
        // with GeneralError.
        transaction.getTransactionFlow().endTransactionWithError(convertToRuaError(errorDtoInterface));
    }

    @Override
    public boolean canCancelTransactionWaitingOnMagStripeOutcome(CardReaderTransaction transaction, boolean cancelFlag) {
        // Cancellation is allowed exactly when the caller asks for it; the transaction is not
        // inspected.
        return cancelFlag;
    }

    @Override
    public void handleEmvTransactionTransportCommunicationError(final StateMachineTransactionStateListener listener, final CardReaderTransaction cardReaderTransaction, final ECCError errorDtoInterface) {

        logger.info("RuaCardReader: handleEmvTransactionTransportCommunicationError");

        RuaCardReaderTransaction transaction = (RuaCardReaderTransaction) cardReaderTransaction;

        // An outcome carrying ECLTransportCommunicationFailure is stored first, so the
        // confirmation callback that follows updates this outcome rather than building a new one.
        transaction.setOutcome(new ECLEmvCardTransactionOutcome.Builder()
                .error(new ECLCommerceError(ECLCommerceError.Codes.ECLTransportCommunicationFailure)).build());

        transaction.setListener(listener);

        // The response tells the flow the authorization was not approved and sets tag 8A to Z3.
        RuaEmvAuthorizationResponse authorizationResponse = new RuaEmvAuthorizationResponse(false);

        authorizationResponse.putEmvTagValue("8A", "Z3");

        transaction.getTransactionFlow().sendEmvAuthResponse(authorizationResponse);
    }

    @Override
    public void handleMagStripeTransactionOutcome(final StateMachineTransactionStateListener listener, final CardReaderTransaction cardReaderTransaction, final ECLCardTransactionOutcome outcome) {
        logger.info("RuaCardReader: handleMagStripeTransactionOutcome");

        // The outcome date is formatted as yyMMdd in the US locale; a missing date sends null as
        // the date text.
        String dateText = null;
        final Date date = outcome.getDateTime();
        if (date != null) {
            dateText = new SimpleDateFormat("yyMMdd", Locale.US).format(date);
        }

        RuaCardReaderTransaction transaction = (RuaCardReaderTransaction) cardReaderTransaction;

        transaction.setOutcome(outcome);

        // An empty response code is replaced by AA when the outcome is approved and ND otherwise;
        // a non-empty code is passed through unchanged.
        final String responseCode = this.convertCommerceToRuaResult(outcome.getResponseCode());

        String ruaResponseCode = responseCode;
        if (ruaResponseCode.length() == 0) {
            if (outcome.isApproved()) {
                ruaResponseCode = "AA";
            } else {
                ruaResponseCode = "ND";
            }
        }

        // The device serial number and wrapper transaction number come from the transaction, tying
        // the response to the read that produced it.
        final RuaAuthorizationResponse authorizationResponse = new RuaAuthorizationResponse(
                dateText, ruaResponseCode, outcome.getAuthCode(), transaction.getDeviceSerialNumber(), transaction.getRuaTransactionNumber());

        transaction.getTransactionFlow().sendAuthResponse(authorizationResponse);
    }

    /**
     * A null code string becomes empty so the caller's length check picks a default; a null
     * response code object throws here.
     */
    private String convertCommerceToRuaResult(final ECLResponseCode commerceResponseCode) {

        final String responseCode = commerceResponseCode.getCode();

        return responseCode == null ? "" : responseCode;
    }

    /**
     * Nothing is done; the flow and the listener are left as they are.
     */
    @Override
    public void cancelTransactionWaitingOnBinLookupOutcome(StateMachineTransactionStateListener listener,
            CardReaderTransaction transaction, boolean cancelFlag) {
    }

    @Override
    public void handleMagStripeTransactionOutcomeError(final StateMachineTransactionStateListener listener, final CardReaderTransaction cardReaderTransaction, final ECCError errorDtoInterface) {

        // The error is reported to the state machine before the flow is ended with GeneralError.
        RuaCardReaderTransaction transaction = (RuaCardReaderTransaction) cardReaderTransaction;
        listener.transactionFailedFromExternal(transaction, errorDtoInterface);
        listener.completed();

        transaction.getTransactionFlow().endTransactionWithError(this.convertToRuaError(errorDtoInterface));
    }

    @Override
    public void handleEmvApplicationSelection(final StateMachineTransactionStateListener listener, final CardReaderTransaction cardReaderTransaction, final ECLEmvApplication emvApplication) {

        // The listener is not used; the selected application is forwarded to the flow as is.
        final RuaEmvApplicationSelectionResponse selectionResponse = new RuaEmvApplicationSelectionResponse(emvApplication);

        RuaCardReaderTransaction transaction = (RuaCardReaderTransaction) cardReaderTransaction;
        transaction.getTransactionFlow().sendEmvApplicationSelectionResponse(selectionResponse);
    }

    @Override
    public void handleEmvApplicationSelectionError(final StateMachineTransactionStateListener listener, final CardReaderTransaction cardReaderTransaction, final ECCError errorDtoInterface) {

        logger.debug("RuaCardReader: handleEmvApplicationSelectionError");

        RuaCardReaderTransaction transaction = (RuaCardReaderTransaction) cardReaderTransaction;
        listener.transactionFailedFromExternal(transaction, errorDtoInterface);
        listener.completed();

        transaction.getTransactionFlow().endTransactionWithError(this.convertToRuaError(errorDtoInterface));
    }

    @Override
    public void handlePaymentTypeSelection(final StateMachineTransactionStateListener listener, final CardReaderTransaction cardReaderTransaction, final ECLPaymentType paymentType) {

        // Only logged; the flow is neither continued nor ended and the listener is not called.
        logger.info("RuaCardReader: handlePaymentTypeSelection - Not Applicable for Implementation");
    }

    @Override
    public void handlePaymentTypeSelectionError(final StateMachineTransactionStateListener listener, final CardReaderTransaction cardReaderTransaction, final ECCError errorDtoInterface) {

        logger.debug("RuaCardReader: handlePaymentTypeSelectionError");

        RuaCardReaderTransaction transaction = (RuaCardReaderTransaction) cardReaderTransaction;
        listener.transactionFailedFromExternal(transaction, errorDtoInterface);
        listener.completed();

        transaction.getTransactionFlow().endTransactionWithError(this.convertToRuaError(errorDtoInterface));
    }

    @Override
    public void handleAccountTypeSelection(final StateMachineTransactionStateListener listener, final CardReaderTransaction cardReaderTransaction, final ECLAccountType accountType) {

        // Only logged; the flow is neither continued nor ended and the listener is not called.
        logger.info("RuaCardReader: handleAccountTypeSelection - Not Applicable for Implementation");
    }

    @Override
    public void handleAccountTypeSelectionError(final StateMachineTransactionStateListener listener, final CardReaderTransaction cardReaderTransaction, final ECCError errorDtoInterface) {

        logger.debug("RuaCardReader: handleAccountTypeSelectionError");

        RuaCardReaderTransaction transaction = (RuaCardReaderTransaction) cardReaderTransaction;
        listener.transactionFailedFromExternal(transaction, errorDtoInterface);
        listener.completed();

        transaction.getTransactionFlow().endTransactionWithError(this.convertToRuaError(errorDtoInterface));
    }

    @Override
    public void cancelTransactionWaitingForStartOnCardReader(StateMachineTransactionStateListener listener, CardReaderTransaction transaction, boolean canContinue) {

        // canContinue is not consulted; the transaction is failed with ECLTransactionCanceled and
        // the flow ended in every case.
        RuaCardReader.logger.info("RuaCardReader: cancelTransactionWaitingForStartOnCardReader");

        listener.transactionFailedFromExternal(transaction,
                new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionCanceled));
        listener.completed();

        ((RuaCardReaderTransaction) transaction).getTransactionFlow().endTransactionWithError(RuaWrapperError.GeneralError.GeneralError);
    }

    @Override
    public void cancelTransactionWaitingOnEmvOutcome(final StateMachineTransactionStateListener listener,
                    final CardReaderTransaction cardReaderTransaction, final boolean cancelFlag) {

        RuaCardReader.logger.info("RuaCardReader: cancelTransactionWaitingOnEmvOutcome");

        // A false flag leaves the transaction running and the listener untouched.
        if ( ! cancelFlag) {

            return;
        }

        RuaCardReaderTransaction transaction = (RuaCardReaderTransaction) cardReaderTransaction;
        listener.transactionFailedFromExternal(transaction, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionCanceled));
        listener.completed();

        transaction.getTransactionFlow().endTransactionWithError(RuaWrapperError.GeneralError.GeneralError);
    }

    @Override
    public void cancelTransactionWaitingOnMagStripeOutcome(final StateMachineTransactionStateListener listener,
            final CardReaderTransaction cardReaderTransaction, final boolean cancelFlag) {

        // The cancel flag is not checked here, unlike the EMV variant, so the transaction is
        // canceled whatever its value.
        RuaCardReader.logger.info("RuaCardReader: cancelTransactionWaitingOnMagStripeOutcome");

        RuaCardReaderTransaction transaction = (RuaCardReaderTransaction) cardReaderTransaction;
        listener.transactionFailedFromExternal(transaction, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionCanceled));
        listener.completed();

        transaction.getTransactionFlow().endTransactionWithError(RuaWrapperError.GeneralError.GeneralError);
    }

    @Override
    public void cancelTransactionAfterEmvAuthorization(final StateMachineTransactionStateListener listener,
            final CardReaderTransaction transaction, final boolean wasExplicitCancellationOfPreEmvOutcomeHandling) {

        RuaCardReader.logger.info("RuaCardReader: cancel after emv auth");

        // Delegates with no cancel outcome, so the transaction's stored outcome is used; the
        // explicit-cancellation flag is not used.
        cancelTransactionAfterEmvAuthorizationWithOutcome(listener, transaction, null);
    }

    @Override
    public void cancelTransactionAfterEmvAuthorizationWithOutcome(
            final StateMachineTransactionStateListener listener, final CardReaderTransaction cardReaderTransaction,
            final ECLTransactionOutcome cancelOutcome) {

        RuaCardReader.logger.info("RuaCardReader: cancel after emv auth with outcome");

        RuaCardReaderTransaction transaction = (RuaCardReaderTransaction) cardReaderTransaction;
        // A supplied outcome wins over the stored one; if both are null the transaction completes
        // with a null outcome.
        ECLTransactionOutcome currentOutcome = cancelOutcome != null ? cancelOutcome : transaction.getOutcome();

        if (currentOutcome != null) {

            // The cancel is recorded as a signature error on the outcome, and the result is
            // reported as completed rather than failed, so the host result is kept.
            currentOutcome.setSignatureError(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionCanceled));
        }

        // The flow is ended before the state machine is told, the reverse of the order used by the
        // handle*Error methods.
        transaction.getTransactionFlow().endTransactionWithError(RuaWrapperError.GeneralError.GeneralError);

        listener.transactionCompleted(cardReaderTransaction, currentOutcome);

        listener.completed();
    }

    @Override
    public void cancelEmvApplicationSelection(StateMachineTransactionStateListener listener,
            CardReaderTransaction cardReaderTransaction) {

        RuaCardReader.logger.info("RuaCardReader: cancelEmvApplicationSelection");

        RuaCardReaderTransaction transaction = (RuaCardReaderTransaction) cardReaderTransaction;
        // Ends the flow first and then reports the cancel, as
        // cancelTransactionAfterEmvAuthorizationWithOutcome does.
        transaction.getTransactionFlow().endTransactionWithError(RuaWrapperError.GeneralError.GeneralError);

        listener.transactionFailedFromExternal(transaction,
                new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionCanceled));
        listener.completed();
    }

    /*
     * ========================================================================= =
     * Card Data Retrieval
     * ========================================================================= =
     */
    /**
     * {@inheritDoc}
     */
    @Override
    public void cancelRetrieveCardData(final CardReaderStateMachine.RetrieveCardDataStateListener cardDataListener) {

        // Adds a helper that completes on onCancelCardReadCompleted and fails on
        // onCancelCardReadFailed, then posts cancelCardRead to the dispatcher.
        RuaCardReader.logger.info("RuaCardReader: cancelCardDataRetrieval");

        /*
         * TODO - figure out multi-register listener functionality (should be be
         * tracking these?, or do folks get force removed?)
         */
        this.ruaProxyOperationsListener.addTransactionListener(new RuaTransactionListener() {

            @Override
            public void onCardReadFailure(final ECLCommerceError error) {

                // A card-read failure, and through onError any error, only removes the helper; the
                // caller is not notified on that path.
                ruaProxyOperationsListener.removeTransactionListener(this);
            }

            @Override
            public void onCancelCardReadCompleted() {

                cardDataListener.completed();
                ruaProxyOperationsListener.removeTransactionListener(this);
            }

            @Override
            public void onCancelCardReadFailed(final ECLCommerceError error) {

                cardDataListener.failed(error);
                ruaProxyOperationsListener.removeTransactionListener(this);
            }

            @Override
            public void onError(final ECLCommerceError error) {

                onCardReadFailure(error);
            }

            // Card data and status updates are ignored while cancelling.
            @Override
            public void onCardReadDataAvailable(final RuaCardData cardData) {
            }

            @Override
            public void onStatusUpdate(final RuaWrapperStatus status) {
            }
        });

        /*
         * NOTE - enter the library through the dispatcher
         */
        this.dispatcher.postRunnable(new Runnable() {

            @Override
            public void run() {

                RuaCardReader.logger.info("RuaCardReader: calling RUA wrapper cancelCardRead");
                // Posted after the helper is added, so the cancel result has a receiver.
                RuaCardReader.this.rua.cancelCardRead();
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void retrieveCardData(final CardReaderStateMachine.RetrieveCardDataStateListener cardDataListener, final EnumSet<ECLCardEntryType> desiredCardEntryTypes) {

        /* only swipe is supported for card data retrieval */
        if ( ! desiredCardEntryTypes.contains(ECLCardEntryType.SWIPE)) {

            // Requests without SWIPE fail immediately with ECLCardReaderUnsupportedCardEntryType;
            // other types requested alongside SWIPE are accepted but have no effect on the read.
            cardDataListener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedCardEntryType));
            return;
        }

        RuaCardReader.logger.info("RuaCardReader: retrieveCardDataOnCardReader");

        /*
         * NOTE - assuming the listener will get the results provided by the card-read request rather than the EMV
         * transaction class.
         */
        this.ruaProxyOperationsListener.addTransactionListener(new RuaTransactionListener() {

            @Override
            public void onStatusUpdate(final RuaWrapperStatus status) {

                // Unlike the transaction path, the converted progress is not checked for null or
                // for already-handled values before being forwarded.
                ECLTransactionProgress progress = RuaWrapperStatusToTransactionProgress.convert(status);

                cardDataListener.progress(progress);
            }

            @Override
            public void onCardReadDataAvailable(final RuaCardData cardData) {

                // The read is converted with the same routine as the transaction's mag-stripe
                // path, then delivered, completed and the helper removed.
                ECLMagStripeCardData swipeData = RuaCardReader.this.convertRuaToSwipedData(cardData);

                cardDataListener.providedMagStripeCardData(swipeData);
                cardDataListener.completed();

                ruaProxyOperationsListener.removeTransactionListener(this);
            }

            @Override
            public void onCardReadFailure(final ECLCommerceError error) {

                cardDataListener.failed(error);

                ruaProxyOperationsListener.removeTransactionListener(this);
            }

            @Override
            public void onCancelCardReadCompleted() {
                // A cancel completion only removes the helper; the retrieve caller gets no
                // callback from it, since cancelRetrieveCardData has its own helper.
                ruaProxyOperationsListener.removeTransactionListener(this);
            }

            @Override
            public void onError(final ECLCommerceError error) {

                // Generic errors take the same path as card-read failures.
                onCardReadFailure(error);
            }

            @Override
            public void onCancelCardReadFailed(final ECLCommerceError error) {
            }
        });

        /*
         * NOTE - enter the library through the dispatcher
         */
        this.dispatcher.postRunnable(new Runnable() {

            @Override
            public void run() {

                RuaCardReadRequest request = new RuaCardReadRequest();

                // Matches the check at entry, so magstripe is the only interface this request
                // enables.
                if (desiredCardEntryTypes.contains(ECLCardEntryType.SWIPE)) {

                    request.enableMagstripe(true);
                }

                RuaCardReader.logger.info("RuaCardReader: calling RUA wrapper startCardRead");

                RuaCardReader.this.rua.startCardRead(request);
            }
        });
    }

    /*
     * ========================================================================= =
     * Pin Retrieval
     * ========================================================================= =
     */
    /**
     * {@inheritDoc}
     */
    @Override
    public void retrievePin(final CardReaderStateMachine.RetrievePinStateListener retrievePinStateListener, final ECLMagStripeCardData msrDataWithPIN) {

        // Fails at once without contacting the reader; the card data argument is not used.
        RuaCardReader.logger.error("RuaCardReader: retrievePinOnCardReader - Not Supported");

        retrievePinStateListener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature));
    }

    /*
     * ========================================================================= =
     * Signature Retrieval
     * ========================================================================= =
     */
    /**
     * {@inheritDoc}
     */
    @Override
    public void retrieveSignature(final CardReaderStateMachine.RetrieveSignatureStateListener signatureListener) {

        // Fails at once without contacting the reader.
        RuaCardReader.logger.error("RuaCardReader: retrieveSignatureCardReader - Not Supported");

        signatureListener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature));
    }

    /*
     * ========================================================================= =
     * Miscellaneous
     * ========================================================================= =
     */

    private RuaTransactionType convertTransactionType(final ECLTransactionType ruaTransactionType) {

        // Both refund kinds and MONEY_TRANSFER_OCT map to REFUND; every other type maps to SALE,
        // and a null type throws on the switch.
        switch (ruaTransactionType) {
        case LINKED_REFUND:
        case STANDALONE_REFUND:
        case MONEY_TRANSFER_OCT:
            return RuaTransactionType.REFUND;
        default:
            return RuaTransactionType.SALE;
        }
    }

    @Override
    public boolean canUpdateWhileDisconnected() {
        // RuaCardReader only supports updating while connected
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void confirmAmount(final CardReaderStateMachine.ConfirmAmountStateListener confirmAmountStateListener, final ECLMoney toConfirm, final ECLTransactionType type, final boolean confirmFlag) {

        // Fails at once; the amount, type and flag are not used.
        RuaCardReader.logger.error("RuaCardReader: confirmAmountOnCardReader - Not Supported");

        confirmAmountStateListener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature));
    }

    @Override
    public void showForm(StateMachineStateListener stateMachineStateListener,
                    final ECLCardReaderInterface.Form form) {

        // Fails at once; the form is not used.
        logger.error("RuaCardReader: showFormOnCardReader - Not Supported");

        stateMachineStateListener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void updateKeys(CardReaderStateMachine.UpdateKeysStateListener updateKeysStateListener, final List<ECLPublicKeyData> keyData, final String keyDate) {

        // Converts each public key record field by field into RuaCapkData on the dispatcher and
        // starts the CAPK update. The helper reports the keys result and completes, or fails, and
        // then removes itself.
        RuaCardReader.logger.info("RuaCardReader: updateKeysOnCardReader");

        /*
         * TODO - figure out multi-register listener functionality (should be be
         * tracking these?, or do folks get force removed?)
         */
        this.ruaProxyOperationsListener.addTransactionListener(new RuaTransactionListener() {

            @Override
            public void onEmvCapkUpdateCompleted(final ECLCardReaderKeysResult keysResult) {

                updateKeysStateListener.updatedKeys(keysResult);
                updateKeysStateListener.completed();
                ruaProxyOperationsListener.removeTransactionListener(this);
            }

            @Override
            public void onEmvCapkUpdateFailure(final ECLCommerceError error) {

                updateKeysStateListener.failed(error);
                ruaProxyOperationsListener.removeTransactionListener(this);
            }

            @Override
            public void onError(final ECLCommerceError error) {

                // Generic errors take the same path as a CAPK update failure.
                onEmvCapkUpdateFailure(error);
            }
        });

        /*
         * NOTE - enter the library through the dispatcher
         */
        this.dispatcher.postRunnable(new Runnable() {

            @Override
            public void run() {

                RuaEmvCapkUpdateRequest request = new RuaEmvCapkUpdateRequest();

                List<RuaCapkData> ruaCapkData = new ArrayList<>();

                // An empty key list still sends a request, with no keys and the given key date.
                for (ECLPublicKeyData data : keyData) {
                    String rId = data.getrId();
                    String hashId = data.getHashId();
                    String capkIndex = data.getcAPublicKeyIndex();
                    String signatureId = data.getDigitalSignatureId();
                    String capkData = data.getcAPublicKey();
                    String capkLength = data.getcAPublicKeyLength();
                    String capkExponent = data.getExponent();
                    String capkCheckSum = data.getCheckSum();

                    ruaCapkData.add(new RuaCapkData(
                            rId, hashId, capkIndex, signatureId, capkData,
                            capkLength, capkExponent, capkCheckSum));
                }

                request.setEmvCapkDate(keyDate);
                request.setKeys(ruaCapkData);

                RuaCardReader.this.rua.startEmvCapkUpdate(request);
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void refreshStatus(CardReaderStateMachine.DeviceStatusStateListener statusStateListener) {

        // The helper ends the request on onDeviceStatusCompleted or onDeviceStatusFailure.
        RuaCardReader.logger.info("RuaCardReader: refreshStatus");

        /*
         * TODO - figure out multi-register listener functionality (should be be
         * tracking these?, or do folks get force removed?)
         */
        this.ruaProxyOperationsListener.addTransactionListener(new RuaTransactionListener() {

            @Override
            public void onDeviceStatusCompleted(final CardReaderDeviceStatus deviceStatus) {

                statusStateListener.providedDeviceStatus(deviceStatus);
                statusStateListener.completed();
                ruaProxyOperationsListener.removeTransactionListener(this);
            }

            @Override
            public void onDeviceStatusFailure(final ECLCommerceError error) {

                statusStateListener.failed(error);
                ruaProxyOperationsListener.removeTransactionListener(this);
            }

            // onError does nothing in this helper; only the two status callbacks above end the
            // request.
            @Override
            public void onError(final ECLCommerceError error) {
            }
        });

        /*
         * NOTE - enter the library through the dispatcher
         */
        this.dispatcher.postRunnable(new Runnable() {

            @Override
            public void run() {

                rua.refreshStatus();
            }
        });
    }

    /**
     * Returns its argument unchanged; no language is applied to the device.
     */
    @Override
    public ECLLanguageInformation setCurrentLanguage(final ECLLanguageInformation language) {

        // language selection is not supported, so just pass back what was passed in

        return language;
    }

    @Override
    public ECLLanguageInformation resetCurrentLanguage() {
        // Both language and country are UNSET in the returned value.
        return new ECLLanguageInformation(ECLLanguageCode.UNSET, ECLCountryCode.UNSET);
    }

    @Override
    public void setDailyRebootTime(ECLTime nextRebootWindowStart, StateMachineStateListener validateRebootStateListener) {
        // Fails at once with a code specific to daily reboot time; the time is not used.
        RuaCardReader.logger.error("RuaCardReader: setDailyRebootTime - Not Supported");

        validateRebootStateListener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderDailyRebootTimeNotSupportedForDevice));
    }

    @Override
    public ECLTime getDailyRebootTime() {
        // Returns null, as no reboot time is kept.
        RuaCardReader.logger.error("RuaCardReader: getDailyRebootTime - Not Supported");

        return null;
    }

    @Override
    public void reset(StateMachineStateListener resetStateListener) {

        // Fails at once without contacting the reader.
        RuaCardReader.logger.error("RuaCardReader: reset - Not Supported");

        resetStateListener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void reboot(StateMachineStateListener rebootStateListener) {

        // The helper completes the request when the wrapper reports the reboot starting, and fails
        // it on a reboot failure or any error.
        RuaCardReader.logger.info("RuaCardReader: reboot");

        /*
         * TODO - figure out multi-register listener functionality (should be be
         * tracking these?, or do folks get force removed?)
         */
        this.ruaProxyOperationsListener.addTransactionListener(new RuaTransactionListener() {

            // The reader has accepted the reboot: the request is completed.
            @Override
            public void onRebootDeviceStarting() {

                rebootStateListener.completed();
                ruaProxyOperationsListener.removeTransactionListener(this);
            }

            @Override
            public void onRebootDeviceFailure(final ECLCommerceError error) {

                rebootStateListener.failed(error);
                ruaProxyOperationsListener.removeTransactionListener(this);
            }

            @Override
            public void onError(final ECLCommerceError error) {

                // Generic errors take the same path as a reboot failure.
                onRebootDeviceFailure(error);
            }
        });

        /*
         * NOTE - enter the library through the dispatcher
         */
        this.dispatcher.postRunnable(new Runnable() {

            @Override
            public void run() {

                rua.rebootDevice();
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setShutdownTimeout(int minutes, StateMachineStateListener setShutdownTimeoutStateListener) {

        // Accepts 0 to 60 inclusive; for example 61 or -1 fails with ECLIllegalArgument before any
        // helper is added or wrapper call is made.
        if (minutes < 0 || minutes > 60) {

            setShutdownTimeoutStateListener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLIllegalArgument));

            return;
        }

        RuaCardReader.logger.info("RuaCardReader: setShutdownTimeout - {} minutes", minutes);

        /*
         * TODO - figure out multi-register listener functionality (should be be
         * tracking these?, or do folks get force removed?)
         */
        this.ruaProxyOperationsListener.addTransactionListener(new RuaTransactionListener() {

            @Override
            public void onSetShutdownTimeoutCompleted() {

                setShutdownTimeoutStateListener.completed();
                ruaProxyOperationsListener.removeTransactionListener(this);
            }

            @Override
            public void onSetShutdownTimeoutFailure(final ECLCommerceError error) {

                setShutdownTimeoutStateListener.failed(error);
                ruaProxyOperationsListener.removeTransactionListener(this);
            }

            @Override
            public void onError(final ECLCommerceError error) {

                // Generic errors take the same path as a shutdown-timeout failure.
                onSetShutdownTimeoutFailure(error);
            }
        });

        /*
         * NOTE - enter the library through the dispatcher
         */
        this.dispatcher.postRunnable(new Runnable() {

            @Override
            public void run() {

                rua.setShutdownTimeout(minutes);
            }
        });
    }

    /**
     * Ignores its argument and returns GeneralError, so every flow ended through it receives the
     * same wrapper error.
     */
    private RuaWrapperError convertToRuaError(final ECCError errorDtoInterface) {

        // TODO - do we actually need to do some...

        return RuaWrapperError.GeneralError.GeneralError;
    }

    /*
     * ========================================================================= =
     * Device Pairing
     * ========================================================================= =
     */
    @Override
    public boolean isCapableOfPairing() {

        // Fetches and caches fresh attributes on each call, since temporary is false, which also
        // refreshes the name; null attributes count as not capable.
        ECLCardReaderAttributes attributes = this.getAttributesForInitializedCardReader(true, false);

        return (attributes != null) && attributes.isCapableOfPairing();
    }

    @Override
    public void pair(final StateMachineStateListener stateMachineStateListener) {

        // A null listener makes pairing a no-op; the wrapper is not called.
        if (stateMachineStateListener == null) {

            return;
        }

        /*
         * NOTE - enter the library through the dispatcher
         */
        this.dispatcher.postRunnable(new Runnable() {

            @Override
            public void run() {

                // The name field is read when the runnable runs, not when pair was called, so a
                // fetch in between changes which name is paired.
                RuaCardReader.this.rua.pair(name, new RuaDevicePairingListener() {
                    @Override
                    public void devicePairingStarted() {

                        stateMachineStateListener.started();

                    }

                    @Override
                    public void devicePairingSucceeded() {

                        stateMachineStateListener.completed();

                    }

                    @Override
                    public void devicePairingFailed(final RuaWrapperError error) {

                        // The wrapper error is converted to a commerce error before reaching the
                        // state machine.
                        stateMachineStateListener.failed(RuaWrapperErrorToCommerceError.convert(error));
                    }
                });

            }
        });

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean indicatesCannotConnect(ECCError errorDtoInterface) {

        // No error is treated as a cannot-connect indication.
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void calculateMacValue(ECLMacValueData.MacType macType, ECCSensitiveDataInterface message, boolean shouldStartReading, CardReaderStateMachine.CalculateMacValueStateListener stateListener) {
        // not supported
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void validateMacValue(ECLMacValueData.MacType macType, ECCSensitiveDataInterface message, boolean shouldStartReading, ECCSensitiveDataInterface mac, CardReaderStateMachine.ValidateMacValueStateListener stateListener) {
        // not supported
    }

    @Override
    public boolean supportStatusDuringCardRead() {
        // Fixed answer, independent of the device.
        return false;
    }

    @Override
    public void restartCardRead(ECLCardReaderInterface.RestartCardReadReason reason, StateMachineTransactionStateListener stateListener, CardReaderTransaction cardReaderTransaction) {
        // The reason and the state listener are not used; the flow is asked to restart its card
        // read with GeneralError.
        logger.info("RuaCardReader: restartCardRead");

        RuaCardReaderTransaction transaction = (RuaCardReaderTransaction) cardReaderTransaction;
        transaction.getTransactionFlow().restartCardRead(RuaWrapperError.GeneralError.GeneralError);
    }

    /**
     * Each wrapper format maps to its ROAM_ counterpart; unlisted formats give UNSPECIFIED, and a
     * null format throws on the switch.
     */
    private ECLTrackDataFormat convertTrackDataFormat(RuaTrackDataFormat trackDataFormat) {
        switch (trackDataFormat) {
            case EMV: {
                return ECLTrackDataFormat.ROAM_EMV;
            }
            case EMV_V2: {
                return ECLTrackDataFormat.ROAM_EMV_V2;
            }
            case MSD: {
                return ECLTrackDataFormat.ROAM_MSD;
            }
            case MSD_CONTACTLESS: {
                return ECLTrackDataFormat.ROAM_MSD_CONTACTLESS;
            }
            default: {
                return ECLTrackDataFormat.UNSPECIFIED;
            }
        }
    }

    @Override
    public void setIsProduction(boolean production) {
        // Passed straight to the wrapper; no state is kept in this class.
        rua.setIsProduction(production);
    }

    /**
     * Neither the keys nor the listener are used.
     */
    @Override
    public void loadSessionKeys(List<ECLSessionKey> sessionKeys, CardReaderStateMachine.LoadSessionKeysStateListener loadSessionKeysListener) {
        // session keys are not used
    }

    private ECLMagStripeCardData convertRuaToSwipedData(final RuaCardData cardData) {

        // Null input returns null; callers in this class pass the result on without a check.
        if (cardData == null) {
            return null;
        }

        // Entry mode stays null for sources other than the three listed, e.g. MANUAL_ENTRY, while
        // convertSource below still maps that source to MANUALLY_ENTERED.
        ECLPosEntryMode entryMode = null;
        switch (cardData.getCardReadSource()) {
            case MAGSTRIPE:
                // A magstripe read that the wrapper flags as fallback is reported as chip-to-MSR
                // fallback, otherwise as a plain swipe.
                entryMode = cardData.isFallback() ? ECLPosEntryMode.EMV_CHIP_MSR_FALLBACK : ECLPosEntryMode.SWIPED;
                break;
            case CONTACTLESS:
                entryMode = ECLPosEntryMode.MSD_PROXIMITY;
                break;
            case EMV_CONTACT:
                entryMode = ECLPosEntryMode.EMV_CHIP_WITH_CVV_OR_ICVV;
                break;
            default:
                break;
        }

        // Dual-interface capability is reported when the card data says contactless EMV is
        // supported, contact-only otherwise.
        ECLPosEntryCapability capability = cardData.isEmvContactlessSupported() ?
                ECLPosEntryCapability.EMV_CHIP_DUAL_INTERFACE : ECLPosEntryCapability.EMV_CHIP_CONTACT_ONLY;

        ECLCardEntryType source = convertSource(cardData.getCardReadSource());
        // ECLTriState.YES is passed as the fourth constructor argument for every converted read.
        final ECLMagStripeCardData swipeData = new ECLMagStripeCardData(source, capability, entryMode, ECLTriState.YES);
        swipeData.setLastName(cardData.getCardholderLastName());
        swipeData.setFirstName(cardData.getCardholderFirstName());
        // The expiration date is set only when present, so a missing one keeps whatever the
        // constructor set.
        if (cardData.getExpirationDate() != null) {
            swipeData.setExpirationDate(cardData.getExpirationDate());
        }
        ECLTrackDataFormat trackDataFormat = convertTrackDataFormat(cardData.getTrackDataFormat());
        swipeData.setExtraChargeConfirmationOption(ECLExtraChargeConfirmationOption.IN_POS); // always in pos for roam
        // Lookup data is built from the same KSN, combined track data, format, entry mode and
        // source that are stored on the swipe data below.
        ECLCardEligibilityLookupData lookupData = getEclCardEligibilityLookupData(cardData.getEncryptionKsn(),
                cardData.getTrackAllEncrypted(), trackDataFormat, entryMode, source);
        swipeData.setExtraChargeLookupData(lookupData);
        swipeData.setServiceCode(cardData.getServiceCode());
        swipeData.setFallback(cardData.isFallback());
        swipeData.setCardEncryptionFormat(cardData.getCardEncryptionFormat());
        swipeData.setTrackDataFormat(trackDataFormat);
        // The wrapper's PAN value is what is stored as the masked PAN.
        swipeData.setMaskedPan(cardData.getPan());
        swipeData.setEncryptedTrack1Data(cardData.getTrack1encrypted());
        swipeData.setEncryptedTrack2Data(cardData.getTrack2encrypted());
        swipeData.setEncryptedCombineTrackData(cardData.getTrackAllEncrypted());
        swipeData.setKsn(cardData.getEncryptionKsn());
        // The shared fixed capabilities are applied last, after the card-specific fields.
        updateCardDataInGeneral(swipeData);

        return swipeData;
    }

    /**
     * Builds lookup data of type ENCRYPTED_TRACK_DATA with extra charge NONE and confirmation
     * IN_POS; only the KSN, track data, format, entry mode and source differ between the EMV and
     * swipe callers.
     */
    private ECLCardEligibilityLookupData getEclCardEligibilityLookupData(String encryptionKsn, String trackAllEncypted,
                                                                         ECLTrackDataFormat trackDataFormat, ECLPosEntryMode entryMode,
                                                                         ECLCardEntryType source) {
        return new ECLCardEligibilityLookupData(
                ECLCardEligibilityLookupData.ExtraChargeLookupDataType.ENCRYPTED_TRACK_DATA,
                encryptionKsn,
                trackAllEncypted,
                trackDataFormat,
                ECLExtraChargeType.NONE,
                ECLExtraChargeConfirmationOption.IN_POS,
                entryMode,
                source
        );
    }
}
