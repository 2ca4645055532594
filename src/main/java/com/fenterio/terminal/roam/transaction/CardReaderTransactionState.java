/*
 * Runs one card read on the reader and turns its replies into listener calls. start4Transaction
 * must come first: it stores the listener, reader modes and amount, and builds the RuaOperation
 * that startSaleTransaction and every later step send through. Replies enter through
 * handleResponse, which routes start receipts, final application selection, cryptogram replies and
 * progress replies. Their parameters accumulate in parameters and tlvData, and card data is mapped
 * from them. The volatile flags chipInserted, responsePending, stopAfterResponse and
 * transactionStarted are shared between reply handling and the start and handleTransactionEnd
 * calls that stop the read.
 */
package com.fenterio.terminal.roam.transaction;

import static com.fenterio.terminal.roam.RuaCardReaderMode.CHIP;
import static com.fenterio.terminal.roam.RuaCardReaderMode.CHIP_CONTACTLESS;
import static com.fenterio.terminal.roam.RuaCardReaderMode.CONTACTLESS;
import static com.fenterio.terminal.roam.RuaCardReaderMode.MANUAL_ENTRY;
import static com.fenterio.terminal.roam.RuaCardReaderMode.MSR;

import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.commerce.datatype.ECLEmvCardEntryType;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.terminal.roam.AmountResponse;
import com.fenterio.terminal.roam.CardDataMapper;
import com.fenterio.terminal.roam.CardReaderModes;
import com.fenterio.terminal.roam.CryptogramResponse;
import com.fenterio.terminal.roam.ProgressResponse;
import com.fenterio.terminal.roam.RuaCardReadSource;
import com.fenterio.terminal.roam.RuaCardReaderMode;
import com.fenterio.terminal.roam.RuaResponse;
import com.fenterio.terminal.roam.RuaTerminalType;
import com.fenterio.terminal.roam.RuaTransactionType;
import com.fenterio.terminal.roam.RuaWrapperStatus;
import com.fenterio.terminal.roam.ReceiptResponse;
import com.fenterio.terminal.roam.SimpleResponse;
import com.fenterio.terminal.roam.TlvDataMapper;
import com.fenterio.terminal.roam.configuration.TerminalActionCodes;
import com.fenterio.terminal.roam.dto.RuaCardData;
import com.fenterio.terminal.roam.dto.RuaCardReaderTransactionRequest;
import com.fenterio.terminal.roam.dto.RuaCardReaderTransactionStopRequest;
import com.fenterio.terminal.roam.dto.RuaSendCommandEmvTransactionDataRequest;
import com.fenterio.terminal.roam.error.RuaErrorMapper;
import com.fenterio.terminal.roam.error.RuaWrapperError;
import com.fenterio.terminal.roam.models.TriStateBoolean;
import com.fenterio.terminal.roam.operation.RuaOperation;
import com.fenterio.terminal.roam.operation.listener.CardInteractionListener;
import com.fenterio.terminal.roam.operation.listener.SmartCardListener;
import com.fenterio.terminal.roam.transaction.listener.CardReadListener;
import com.fenterio.terminal.roam.util.RuaTlvData;
import com.valnetia.roamreaderunifiedapi.constants.DeviceType;
import com.valnetia.roamreaderunifiedapi.constants.ErrorCode;
import com.valnetia.roamreaderunifiedapi.constants.Parameter;
import com.valnetia.roamreaderunifiedapi.constants.ProgressMessage;
import com.valnetia.roamreaderunifiedapi.constants.ResponseType;
import com.valnetia.roamreaderunifiedapi.data.ApplicationIdentifier;
import com.valnetia.roamreaderunifiedapi.utils.EMVTagHelper;
import com.valnetia.roamreaderunifiedapi.utils.EMVTagHelper.CryptogramInformationData;

import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class CardReaderTransactionState extends FlowState implements CardInteractionListener, SmartCardListener {
    public static final CommerceLogger log = CommerceLogger.getLogger(CardReaderTransactionState.class);

    /**
     * Threshold for the contactless failure count. With 3, the first two
     * ErrorReadingContactlessCard messages only prompt again. The third makes addAndGet return 3,
     * which is not below 3, so contactless is dropped and the read restarts.
     */
    public static int maxConsecutiveFailures = 3;

    /**
     * Set when the chip read fails and a swipe is prompted. It tags the later magstripe card data
     * as fallback and suppresses the remove-card prompt.
     */
    public boolean fallbackUsed = false;

    public CardReadListener listener = null;
    public RuaOperation operation = null;
    public ECLMoney authAmount = null;
    /**
     * This class never assigns otherAmount; whatever value it holds is sent with both the start
     * request and the EMV transaction data request.
     */
    public ECLMoney otherAmount = null;

    /**
     * Taken from the CONTACT_AMOUNT_DOL reply and used by sendEmvTransactionData both as the
     * request's AID and to look up its terminal action codes.
     */
    public String applicationIdentifier = null;
    /**
     * Rebuilt from all accumulated parameters on each card-data reply; handleCryptogramResponse
     * later passes this same object to the listener.
     */
    public RuaCardData cardData = null;

    /**
     * A shared, mutable set of modes. startSaleTransaction and the progress handling remove or
     * narrow modes in place, so the changes carry over when the read is restarted.
     */
    public CardReaderModes readerModes = null;

    /**
     * The first PleaseInsertCard prompt only sets this flag; a second one narrows the reader modes
     * to chip only. It is cleared when the read restarts after contactless fallback.
     */
    public boolean manualPromptShown = false;

    /**
     * Set by the CardInserted progress message. When it is set, ending the read sends a stop
     * request or waits for card removal; otherwise the last command is cancelled.
     */
    public volatile boolean chipInserted = false;
    /**
     * Set when the reader reports card interaction or smart card processing. It is cleared when a
     * receipt, amount or cryptogram reply arrives; while set, handleTransactionEnd defers the
     * stop.
     */
    public volatile boolean responsePending = false;
    /**
     * Records a stop that handleTransactionEnd deferred; the next data reply consumes it and waits
     * for card removal before stopping.
     */
    public volatile boolean stopAfterResponse = false;

    public volatile boolean transactionStarted = false;

    /**
     * Set after too many contactless failures, so that the next ReceiptResponse restarts the sale
     * with the reduced modes instead of being processed.
     */
    public volatile boolean contactlessFallback = false;

    /**
     * Counts contactless read errors reported by progress messages and is compared against
     * maxConsecutiveFailures.
     */
    public final AtomicInteger consecutiveReadFailures = new AtomicInteger(0);
    /**
     * Accumulates parameters across replies; a later reply overwrites values for the same key.
     * Card data and the cryptogram check read from here, not from the current reply alone.
     */
    public final Map<Parameter, Object> parameters = new EnumMap<>(Parameter.class);
    public RuaTlvData tlvData = new RuaTlvData();

    @Override
    public TransactionFlowState getFlowState() {
        return TransactionFlowState.CARD_READER_TRANSACTION;
    }

    /**
     * The checks run in order, and any mode set they do not match falls back to
     * CARD_ENTRY_PROMPTED. For example, modes of only CHIP give CARD_READER_INSERT_PROMPTED, while
     * CHIP plus MSR gives CARD_INSERT_OR_SWIPE_PROMPTED.
     */
    public final RuaWrapperStatus cardEntryStatus() {
        if (readerModes.isDefault()) {
            return RuaWrapperStatus.CARD_ENTRY_PROMPTED;
        } else if (readerModes.isOnly(EnumSet.of(CHIP, MSR))) {
            return RuaWrapperStatus.CARD_INSERT_OR_SWIPE_PROMPTED;
        } else if (readerModes.isOnly(CHIP)) {
            return RuaWrapperStatus.CARD_READER_INSERT_PROMPTED;
        } else if (readerModes.isOnly(MSR)) {
            return RuaWrapperStatus.CARD_SWIPE_PROMPTED;
        }

        return RuaWrapperStatus.CARD_ENTRY_PROMPTED;
    }

    public final void startSaleTransaction() {
        // This removes manual entry from the shared reader modes, not just from this request, so
        // the removal persists for later reads.
        readerModes.removeMode(MANUAL_ENTRY);

        RuaCardReaderTransactionRequest cardReaderTransactionReadMessage =
                new RuaCardReaderTransactionRequest(RuaTransactionType.SALE, new Date());

        // The P2 field carries the disable flags built from the current modes, after manual entry
        // has been removed.
        cardReaderTransactionReadMessage.setP2field(buildReaderModeFlags(readerModes));
        cardReaderTransactionReadMessage.setTerminalType(RuaTerminalType.ONLINE_ONLY);

        DeviceType deviceType = getDeviceManager().getType();
        // Only these two device types get terminal capability strings, and only the RP450c also
        // asks for extra progress messages; other device types send neither.
        if (DeviceType.RP450c==deviceType) {
            cardReaderTransactionReadMessage.addAdditionalProcessingParam(Parameter.ExtraProgressMessageFlag, "01");
            String terminalCapabilities = "6028C8";
            cardReaderTransactionReadMessage.setTerminalCapabilities(terminalCapabilities);
            String additionalTerminalCapabilities = "6000F00001";
            cardReaderTransactionReadMessage.setAdditionalTerminalCapabilities(additionalTerminalCapabilities);
        } else if (DeviceType.RP350x==deviceType) {
            String terminalCapabilities = "6028C8";
            cardReaderTransactionReadMessage.setTerminalCapabilities(terminalCapabilities);
            String additionalTerminalCapabilities = "6000F00001";
            cardReaderTransactionReadMessage.setAdditionalTerminalCapabilities(additionalTerminalCapabilities);
        }

        cardReaderTransactionReadMessage.setAuthAmount(authAmount);
        cardReaderTransactionReadMessage.setOtherAmount(otherAmount);
        cardReaderTransactionReadMessage.setAuthResponseCodeList("59315A31" +
                "59325A32" +
                "59335A33" +
                "30303035" +
                "30313034");

        cardReaderTransactionReadMessage.setDefaultDdolValue("9F3704"); // tag 9F37, length 04
        cardReaderTransactionReadMessage.setTerminalId("00000000000");
        // Requires start4Transaction to have created operation; without it this call fails.
        operation.startCardReaderTransaction(cardReaderTransactionReadMessage);
    }

    public boolean isTransactionStarted() {
        return transactionStarted;
    }

    /**
     * Continues an EMV contact read after the CONTACT_AMOUNT_DOL reply, so applicationIdentifier
     * must already be set from that reply.
     */
    public final void sendEmvTransactionData() {
        RuaSendCommandEmvTransactionDataRequest sendCommandEmvTransDataMessage =
                new RuaSendCommandEmvTransactionDataRequest(applicationIdentifier, authAmount, otherAmount);

        // The floor limit, threshold and both target percentages are sent as fixed all-zero
        // values.
        sendCommandEmvTransDataMessage.addParameterValue(Parameter.TerminalFloorLimit, "00000000");
        sendCommandEmvTransDataMessage.addParameterValue(Parameter.ThresholdValue, "00000000");
        sendCommandEmvTransDataMessage.addParameterValue(Parameter.TargetPercentage, "00");
        sendCommandEmvTransDataMessage.addParameterValue(Parameter.Maximumtargetpercentage, "00");

        // The three terminal action codes are each looked up from the configuration for the
        // selected AID.
        sendCommandEmvTransDataMessage.addParameterValue(Parameter.TerminalActionCodeDefault,
                TerminalActionCodes.getActionCode(applicationIdentifier, Parameter.TerminalActionCodeDefault, getConfiguration()));
        sendCommandEmvTransDataMessage.addParameterValue(Parameter.TerminalActionCodeDenial,
                TerminalActionCodes.getActionCode(applicationIdentifier, Parameter.TerminalActionCodeDenial, getConfiguration()));
        sendCommandEmvTransDataMessage.addParameterValue(Parameter.TerminalActionCodeOnline,
                TerminalActionCodes.getActionCode(applicationIdentifier, Parameter.TerminalActionCodeOnline, getConfiguration()));

        // This state is registered on the operation before the data is sent.
        operation.setTransactionDataListener(this);

        operation.sendCommandEmvTransactionData(sendCommandEmvTransDataMessage);
    }

    public final void stopCardRead() {
        RuaCardReaderTransactionStopRequest request = new RuaCardReaderTransactionStopRequest();
        operation.stopCardReaderTransaction(request);
    }

    /**
     * Must run before startSaleTransaction. It builds a new operation on every call and registers
     * this state as its card reader start listener.
     */
    public void start4Transaction(CardReadListener listener, CardReaderModes readerModes, ECLMoney amount) {
        this.listener = listener;

        this.authAmount = amount;
        this.readerModes = readerModes;

        operation = new RuaOperation(getResponseHandler(), getConfiguration(),
                getConnectivityHelper());
        operation.setCardReaderStartListener(this);
    }

    /**
     * Merges the EMV tags parsed from this update into tlvData, overwriting any tag already
     * present. The KSN and encrypted track are then taken from this update alone, so a key missing
     * from it passes null to the setter.
     */
    public final void populateTlvData(Map<Parameter, Object> updatedParams) {
        TlvDataMapper tlvMapper = new TlvDataMapper();
        RuaTlvData newTlvData = tlvMapper.parseEmvTlv(updatedParams);

        for (String tag : newTlvData.getEmvTags()) {
            String tagValue = newTlvData.getEmvTagValue(tag);
            tlvData.putEmvTagValue(tag, tagValue);
        }

        tlvData.setEncryptionKsn((String) updatedParams.get(Parameter.KSN));
        tlvData.setTrackAllEncrypted((String) updatedParams.get(Parameter.EncryptedTrack));

        // The track data format comes from the configuration on every update.
        RuaTrackDataFormat format = getConfiguration().getTrackDataFormat();
        tlvData.setTrackDataFormat(format);
    }

    public final void handleCryptogramResponse(RuaResponse response) {
        // The CID is read from the accumulated parameters, so storeParameters must run before this
        // for the current reply's value to be seen.
        CryptogramInformationData cid = EMVTagHelper.getCryptogramInformationDataEnum((String) parameters.get(Parameter.CryptogramInformationData));

        // An AAC result goes to onReaderEvent. Any other CID value, or none at all, goes to
        // onResponse with the card data, TLV data and parameters.
        boolean isAac = (cid == CryptogramInformationData.AAC);
        if (isAac) {
            // card declined the transaction
            listener.onReaderEvent(response);
        } else {
            listener.onResponse(response.getResponseType(), cardData, tlvData, parameters);
        }
    }

    public final void handleCardDataResponse(RuaResponse response) {
        CardDataMapper mapper = new CardDataMapper();
        // Card data is mapped from every parameter stored so far, not only this reply's, together
        // with the configured track format.
        cardData = mapper.convertToCardData(parameters, getConfiguration().getTrackDataFormat());
        if (cardData != null) {
            // Each newly mapped card data object is stamped with contactless support and the
            // configuration's EMV key date.
            cardData.setEmvContactlessSupported(isContactlessSupported());
            cardData.setEmvKeyDate(getConfiguration().getEmvKeyDate());
            RuaCardReadSource cardReadSource = cardData.getCardReadSource();

            ResponseType responseType = response.getResponseType();
            // CONTACT_AMOUNT_DOL sends nothing to the listener here; the EMV exchange continues,
            // and a later reply brings the result.
            if (responseType == ResponseType.CONTACT_AMOUNT_DOL) {
                applicationIdentifier = (String) parameters.get(Parameter.ApplicationIdentifier);
                sendEmvTransactionData();
            } else if (responseType == ResponseType.MAGNETIC_CARD_DATA &&
                    cardReadSource == RuaCardReadSource.MAGSTRIPE) {
                // Only a swipe made after the chip fallback prompt is tagged as fallback.
                if (fallbackUsed) {
                    cardData.setFallback();
                }
                listener.onResponse(responseType, cardData, tlvData, parameters);
            } else if (responseType == ResponseType.CONTACT_QUICK_CHIP_RESPONSE_DOL) {
                cardData.setEmvCardEntryType(ECLEmvCardEntryType.QUICKCHIP);
                // The cryptogram check waits until the card has been removed, so a quick chip
                // result is not reported while the card is still inserted.
                operation.waitForCardRemoval(
                        () -> handleCryptogramResponse(response), listener);
            } else if (responseType == ResponseType.CONTACTLESS_ONLINE_DOL ||
                    responseType == ResponseType.CONTACTLESS_RESPONSE_DOL) {
                // contactless transaction
                if (isContactlessSupported()) {
                    // With contactless supported, the CID decides between a decline event and a
                    // normal response; without it, the data is delivered unchecked.
                    handleCryptogramResponse(response);
                } else {
                    listener.onResponse(responseType, cardData, tlvData, parameters);
                }
            } else if (cardReadSource == RuaCardReadSource.MANUAL_ENTRY) {
                // Manual entry, and every other reply type not matched above, is delivered to the
                // listener as it is.
                listener.onResponse(responseType, cardData, tlvData, parameters);
            } else {
                listener.onResponse(responseType, cardData, tlvData, parameters);
            }
        } else {
            // A null result from the mapper is reported as a read error status, followed by a
            // BadRead failure.
            listener.onStatusUpdate(RuaWrapperStatus.CARD_READ_ERROR);
            listener.onFailure(RuaWrapperError.CardReadError.BadRead);
        }
    }

    @Override
    public void onCardInteraction() {
        responsePending = true;
    }

    public void notifyError(RuaWrapperError error) {
        listener.onFailure(error);
    }

    /**
     * Chooses the retry prompt. Modes of only CHIP ask for a reinsert and modes of only MSR ask
     * for a reswipe; the default set or any mix asks for a generic bad entry.
     */
    public final RuaWrapperStatus getBadCardEntryStatus() {
        if (readerModes.isDefault()) {
            return RuaWrapperStatus.BAD_CARD_ENTRY_PROMPTED;
        } else if (readerModes.isOnly(RuaCardReaderMode.CHIP)) {
            return RuaWrapperStatus.REINSERT_PROMPTED;
        } else if (readerModes.isOnly(RuaCardReaderMode.MSR)) {
            return RuaWrapperStatus.RESWIPE_PROMPTED;
        } else {
            return RuaWrapperStatus.BAD_CARD_ENTRY_PROMPTED;
        }

    }

    @Override
    public void handleResponse(RuaResponse response) {
        // Checked before anything else, so the receipt that arrives after contactless fallback
        // restarts the read rather than being treated as card data. Both flags are cleared first,
        // so this happens only once per fallback.
        if (contactlessFallback && response instanceof ReceiptResponse) {
            contactlessFallback = false;
            manualPromptShown = false;
            startSaleTransaction();
            return;
        }

        if (response instanceof ReceiptResponse || response instanceof AmountResponse || response instanceof CryptogramResponse) {
            // Any data reply clears responsePending, so a stop deferred by handleTransactionEnd
            // can complete below.
            responsePending = false;
            // transactionStarted is set only by start and handleTransactionEnd, which both stop the
            // read. After that, a receipt, amount or cryptogram response is not processed and only
            // finishes the read.
            if (transactionStarted) {
                // The flag is read and cleared together. For example, after a deferred end the
                // next CryptogramResponse finds it true and waits for card removal before
                // stopping; otherwise the stop is sent at once.
                boolean stopNow = stopAfterResponse;
                stopAfterResponse = false;
                finishCardRead(stopNow);
                return;
            }
        }

        if (response instanceof ReceiptResponse) {
            handleStartTransactionResponse((ReceiptResponse) response);
        } else if (response instanceof AmountResponse) {
            handleFinalAppSelectionResponse((AmountResponse) response);
        } else if (response instanceof CryptogramResponse) {
            RuaResponse finalResponse = (CryptogramResponse) response;
            Map<Parameter, Object> updatedParams = finalResponse.getParameters();
            // Parameters are stored before the cryptogram check, because that check reads the CID
            // from the stored map.
            storeParameters(updatedParams);
            handleCryptogramResponse(finalResponse);
        } else if (response instanceof ProgressResponse) {
            handleProgressMessage((ProgressResponse) response);
        } else if (response instanceof SimpleResponse) {
            // A SimpleResponse only tells the listener to proceed.
            listener.proceed();
        } else {
            logger.debug("Response not handled by state ({})", response);
        }
    }

    @Override
    public void onSmartCardProcessing() {
        responsePending = true;
        listener.onStatusUpdate(RuaWrapperStatus.SMARTCARD_PROCESSING);
    }

    /**
     * Marks the transaction as started, so later data replies only finish the read. It then stops
     * the reader transaction if a chip is inserted, or cancels the last command otherwise. It
     * always returns true.
     */
    @Override
    public boolean start(DefaultTransactionFlow defaultTransactionFlow) {
        transactionStarted = true;

        if (chipInserted) {
            RuaCardReaderTransactionStopRequest stopMessage =
                    new RuaCardReaderTransactionStopRequest();
            operation.stopCardReaderTransaction(stopMessage);
        } else {
            operation.cancelLastCommand();
        }

        return true;
    }

    /**
     * Builds a hex string of disable bits: 0x01 turns off contact, 0x0A turns off contactless and
     * 0x04 turns off the magstripe. For example, modes of CHIP and MSR without CHIP_CONTACTLESS
     * give 0x0A, which is "0A". Excluding all three gives "0F".
     */
    public final String buildReaderModeFlags(CardReaderModes cardReadModes) {
        // For each reader mode that is not listed, turn on the corresponding
        // flag (which disables the reader) to turn it off.
        int disableFlags = 0;

        if (!cardReadModes.isIncluded(CHIP)) {
            log.debug("removing contact interface from card read");
            disableFlags |= 0b00000001;
        }
        // Contactless is also disabled when the device does not support it, even if the mode is
        // included.
        if (!cardReadModes.isIncluded(CHIP_CONTACTLESS) || !isContactlessSupported()) {
            log.debug("removing contactless interface from card read");
            disableFlags |= 0b00001010;
        }
        if (!cardReadModes.isIncluded(MSR)) {
            log.debug("removing mag-stripe interface from card read");
            disableFlags |= 0b00000100;
        }

        // Formats the bits as two uppercase hex digits, so no flags give "00".
        return String.format("%02X", disableFlags);
    }

    /**
     * Stops the read and always returns true. With a card inserted and no
     * response owed, it waits for removal and then stops. If a response is owed, the stop is
     * deferred until it arrives. Without a card, the last command is cancelled.
     */
    @Override
    public boolean handleTransactionEnd() {
        // Set before the stop is issued, so replies that arrive meanwhile only finish the read.
        transactionStarted = true;

        if (chipInserted) {
            if (!responsePending) {
                finishCardRead(true);
            } else {
                // A reply is still owed, so the stop waits; handleResponse sees this flag and
                // finishes the read once the reply arrives.
                stopAfterResponse = true;
            }
        } else {
            operation.cancelLastCommand();
        }

        return true;
    }

    /**
     * With true, the stop request is sent only after the card is removed; with false, it is sent
     * at once.
     */
    public final void finishCardRead(boolean waitForRemoval) {
        if (waitForRemoval) {
            operation.waitForCardRemoval(this::stopCardRead, listener);
        } else {
            RuaCardReaderTransactionStopRequest stopMessage =
                    new RuaCardReaderTransactionStopRequest();
            operation.stopCardReaderTransaction(stopMessage);
        }
    }

    /**
     * A null or empty list fails with ApplicationListEmpty. Otherwise each AID is converted in
     * order and the listener is asked to choose one.
     */
    public final void handleApplicationList(List<ApplicationIdentifier> aidList) {
        if (aidList != null && aidList.size() > 0) {
            ArrayList<ECLEmvApplication> ecl_aidList = new ArrayList<>();
            for (ApplicationIdentifier aid : aidList) {
                ecl_aidList.add(new ECLEmvApplication(aid.getAID(), aid.getRID(), aid.getPIX(),
                        aid.getApplicationLabel()));
            }
            listener.onEmvApplicationSelectionRequired(ecl_aidList);
        } else {
            // no applications to choose from
            listener.onFailure(RuaWrapperError.EmvError.ApplicationListEmpty);
        }
    }

    public final void handleStartTransactionResponse(ReceiptResponse receipt) {
        // Only TRUE counts as success; any other state goes to the error branch.
        if (receipt.getSuccessState() == TriStateBoolean.TRUE) {
            // Parameters are stored before branching, so both the AID list path and the card data
            // mapping see this reply's values.
            storeParameters(receipt.getParameters());

            ResponseType responseType = receipt.getResponseType();

            if (responseType == ResponseType.LIST_OF_AIDS) {
                List<ApplicationIdentifier> aidList = (List<ApplicationIdentifier>) receipt.getParameters().get(Parameter.ListOfApplicationIdentifiers);
                handleApplicationList(aidList);
            } else {
                handleCardDataResponse(receipt);
            }
        } else {
            // fail transaction
            ErrorCode errorCode = receipt.getErrorCode();
            // A null error code is logged as text, but it is still passed to the mapper unchanged.
            String errorCodeStr = errorCode != null ? errorCode.toString() : "null errorCode";

            log.error("handleResponseEmvStartTransaction - failed with {}", errorCodeStr);

            RuaWrapperError error = RuaErrorMapper.convertRuaErrorToWrapperError(errorCode);
            notifyError(error);
        }
    }

    public final void handleFinalAppSelectionResponse(AmountResponse resp) {
        if (resp.getSuccessState() == TriStateBoolean.TRUE) {
            // Stores this reply's parameters, then maps card data as a start receipt would, so the
            // EMV flow continues from here.
            storeParameters(resp.getParameters());
            handleCardDataResponse(resp);  // continue processing
        } else {
            ErrorCode errorCode = resp.getErrorCode();
            String errorCodeStr = errorCode != null ? errorCode.toString() : "null errorCode";

            log.error("handleResponseEmvFinalApplicationSelection - failed with {}", errorCodeStr);

            RuaWrapperError error = RuaErrorMapper.convertRuaErrorToWrapperError(errorCode);
            notifyError(error);
        }
    }

    public final void handleProgressMessage(final ProgressResponse progressResponse) {
        RuaWrapperStatus status;

        // A null reply is ignored, and progress messages not listed below fall to the default case
        // and are ignored too.
        if(progressResponse != null) {
            final ProgressMessage progressMessage = progressResponse.getProgressMessage();
            switch (progressMessage) {
                case PleaseSeePhone:
                    listener.onStatusUpdate(RuaWrapperStatus.CHECK_CONTACTLESS_PHONE);
                    break;
                case ReinsertCard:
                    listener.onStatusUpdate(RuaWrapperStatus.REINSERT_PROMPTED);
                    break;
                case SwipeErrorReswipeMagStripe:
                    status = getBadCardEntryStatus();
                    listener.onStatusUpdate(status);
                    break;
                case SwipeDetected:
                    listener.onStatusUpdate(RuaWrapperStatus.CARD_SWIPED);
                    break;
                case CardInserted:
                    // Recording the insertion changes how start and handleTransactionEnd stop the
                    // read.
                    chipInserted = true;
                    listener.onStatusUpdate(RuaWrapperStatus.SMARTCARD_INSERTED);
                    break;
                case PleaseInsertCard:
                    // For example, the first insert prompt only sets the flag and shows the normal
                    // entry prompt; the second restricts the modes to CHIP, so the prompt becomes
                    // CARD_READER_INSERT_PROMPTED.
                    if (manualPromptShown) {
                        readerModes.setOnly(RuaCardReaderMode.CHIP);
                    } else {
                        manualPromptShown = true;
                    }
                    status = cardEntryStatus();
                    listener.onStatusUpdate(status);
                    break;
                case PleaseRemoveCard:
                    // After fallback, remove-card prompts are suppressed. Otherwise the prompt
                    // depends on whether the contactless reader is supported: remove card if it
                    // is, a retry prompt if it is not.
                    if (!fallbackUsed) {
                        status = isContactlessReaderSupported() ? RuaWrapperStatus.CARD_REMOVE_PROMPTED : getBadCardEntryStatus();
                        listener.onStatusUpdate(status);
                    }
                    break;
                case ICCErrorSwipeCard:
                    fallbackUsed = true;
                    // The modes switch to fallback together with the flag, so the swipe that
                    // follows is tagged as fallback.
                    readerModes.inFallback();
                    listener.onStatusUpdate(RuaWrapperStatus.CARD_FALLBACK_PROMPT);
                    break;
                case ErrorReadingContactlessCard:
                    // The counter goes up by one on each contactless read error. Below the limit
                    // the user gets a retry prompt; at the limit contactless is dropped.
                    if (consecutiveReadFailures.addAndGet(1) < maxConsecutiveFailures) {
                        status = getBadCardEntryStatus();
                        listener.onStatusUpdate(status);
                    } else {
                        // too many consecutive contactless failures: exclude contactless
                        // from the reader modes and restart the card read
                        log.info("RUA:CardReaderTransactionState: handleResponseProgressMessage - reaching maximum number ({}) of consecutive failure" +
                                   " for card read from EMV contactless interface and falling back to insert/swipe", consecutiveReadFailures.get());
                        readerModes.removeMode(CONTACTLESS);
                        readerModes.removeMode(CHIP_CONTACTLESS);
                        // The flag is set before the cancel, so the next ReceiptResponse restarts
                        // the sale without contactless instead of being processed.
                        contactlessFallback = true;
                        operation.cancelLastCommand();
                    }
                    break;
                case TapDetected:
                    // The status reported for a tap depends on whether contactless EMV is
                    // supported.
                    status = isContactlessSupported() ? RuaWrapperStatus.SMARTCARD_TAPPED :
                            RuaWrapperStatus.CARD_TAPPED;
                    listener.onStatusUpdate(status);
                    break;
                case WaitingforCardSwipe: // fall through
                case EnterCardNumberOrSwipeCard:
                    listener.onStatusUpdate(RuaWrapperStatus.CARD_SWIPE_PROMPTED);
                    break;
                case MultipleContactlessCardsDetected:
                    listener.onStatusUpdate(RuaWrapperStatus.CARD_CONTACTLESS_MULTIPLE_CARDS_DETECTED);
                    break;
                case ContactlessInterfaceFailedTryContact:
                    // Contactless modes are removed here without restarting the read; they stay
                    // out of any later startSaleTransaction flags.
                    readerModes.removeMode(CONTACTLESS);
                    readerModes.removeMode(CHIP_CONTACTLESS);
                    listener.onStatusUpdate(RuaWrapperStatus.CARD_CONTACTLESS_REVERTED_TO_CONTACT_PROMPTED);
                    break;
                case ContactlessTransactionRevertedToContact:
                    listener.onStatusUpdate(RuaWrapperStatus.CARD_CONTACTLESS_REVERTED_TO_CONTACT_PROMPTED);
                    break;
                case WaitingforDevice:
                    listener.onStatusUpdate(RuaWrapperStatus.PIN_PAD_WAITING);
                    break;
                default:
                    break;
            }
        }
    }

    public final void storeParameters(Map<Parameter, Object> newParams) {
        // A null map is ignored. Otherwise the values are merged into parameters and the same map
        // is parsed into tlvData.
        if (newParams != null) {
            parameters.putAll(newParams);
            populateTlvData(newParams);
        }
    }
}
