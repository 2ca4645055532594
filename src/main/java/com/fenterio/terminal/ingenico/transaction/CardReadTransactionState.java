/*
 * Drives one card read on the terminal. start records the listener, wrapper and flow, and works
 * out which entry modes are both asked for and enabled on the device. execute then picks the modes
 * for this attempt and does one of three things: starts a card read operation, asks the listener
 * to retry, or reports that no mode is left. Results come back through the operation callbacks,
 * which count attempts by entry type and forward card data, status prompts and failures to the
 * flow's card read listener. getParameters saves the attempt counters and applyParameters restores
 * them, which can switch on swipe fallback or drop contactless chip.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.commerce.datatype.ECLTriState;
import com.fenterio.terminal.ingenico.CardReaderModes;
import com.fenterio.terminal.ingenico.IngenicoCardReaderMode;
import com.fenterio.terminal.ingenico.IngenicoCardSource;
import com.fenterio.terminal.ingenico.IngenicoPredefinedMessageType;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;
import com.fenterio.terminal.ingenico.IngenicoTerminalVariables;
import com.fenterio.terminal.ingenico.dto.IngenicoCardReadRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoCardReadResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoShowPredefinedMessageRequest;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;
import com.fenterio.terminal.ingenico.operation.listener.IngenicoCardReadOperationListener;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowCardReadListener;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class CardReadTransactionState extends BaseTransactionFlowState implements IngenicoCardReadOperationListener {
    
    protected IngenicoRbaWrapper rbaWrapper;
    protected DefaultTransactionFlow transactionFlow;
    /**
     * Tri-state card-present value, passed unchanged into every card read request.
     */
    private ECLTriState cardPresentState;
    /**
     * When true, execute offers swipe only, whatever the swipe count. It comes from the reader
     * modes and is forced on by applyParameters after three chip inserts.
     */
    private boolean swipeFallback = false;
    /**
     * When true, contactless chip is withheld from the request. It comes from the reader modes or
     * is forced on after three tap attempts.
     */
    private boolean emvContactFallback = false;
    private boolean forbidLanguageSelection = false;

    /**
     * These counters only grow in onCardReadDataAvailable or are restored from resume attributes.
     * cardReadAttempts counts every read; each of the others counts only reads of its own entry
     * type.
     */
    private int cardReadAttempts = 0;
    private int cardReadSwipeAttempts = 0;
    private int chipCardInsertAttempts = 0;
    private int chipCardTapAttempts = 0;
    protected TransactionFlowCardReadListener cardReadListener = null;
    private final AtomicBoolean readStarted = new AtomicBoolean(false);
    private IngenicoOperation cardReadOperation = null;

    /**
     * Each enabled flag is true only when the mode is both in the modes passed to start and in the
     * device's enabled modes. The flags stay fixed until start runs again.
     */
    private boolean swipeEnabled = false;
    private boolean msdProximityEnabled = false;
    private boolean chipContactEnabled = false;
    private boolean chipProximityEnabled = false;
    private boolean manualEntryEnabled = false;
    private boolean autoStartAllowed;

    /**
     * Modes chosen for the latest requestCardRead call, recorded even when that call ends in a
     * retry callback or a failure report.
     */
    private boolean swipeRequested = false;
    private boolean msdProximityRequested = false;
    private boolean chipContactRequested = false;
    private boolean chipProximityRequested = false;
    private boolean manualEntryRequested = false;

    /**
     * Stays UNSET unless a subclass sets it. Any other value turns a request without manual entry
     * into a retry callback instead of a new read.
     */
    protected IngenicoCardSource previousCardSource = IngenicoCardSource.UNSET;

    /**
     * True after a resume from saved attributes. This makes the first onCardReadStarted show the
     * normal entry prompt even though the attempt count is above zero.
     */
    private boolean cardReadResumed = false;
    private boolean useGratuityFlow = false;

    /**
     * Must run before execute, since execute and all callbacks use the listener, flow and
     * operation set here. The operation reports back to this state.
     */
    public void start(IngenicoRbaWrapper rbaWrapper, DefaultTransactionFlow transactionFlow,
            TransactionFlowCardReadListener cardReadListener,
            CardReaderModes availableReaderModes,
            boolean autoStart,
            ECLTriState present) {
        this.cardReadListener = cardReadListener;
        this.cardReadOperation = new IngenicoOperation(rbaWrapper);
        cardReadOperation.setCardReadListener(this);
        this.rbaWrapper = rbaWrapper;
        this.transactionFlow = transactionFlow;
        this.cardPresentState = present;
        applyReaderModes(availableReaderModes, autoStart);
    }

    private void applyReaderModes(CardReaderModes modes, boolean autoStart) {
        EnumSet<IngenicoCardReaderMode> enabledCardReaderInputModes =
                getConfigHelper().getEnabledCardReaderInputModes(rbaWrapper);
        swipeEnabled = isModeAllowed(modes, enabledCardReaderInputModes, IngenicoCardReaderMode.SWIPE);
        msdProximityEnabled = isModeAllowed(modes, enabledCardReaderInputModes, IngenicoCardReaderMode.MSD_PROXIMITY);
        chipContactEnabled = isModeAllowed(modes, enabledCardReaderInputModes, IngenicoCardReaderMode.CHIP_CONTACT);
        chipProximityEnabled = isModeAllowed(modes, enabledCardReaderInputModes, IngenicoCardReaderMode.CHIP_PROXIMITY);
        manualEntryEnabled = isModeAllowed(modes, enabledCardReaderInputModes, IngenicoCardReaderMode.MANUAL_ENTRY);
        this.autoStartAllowed = autoStart;
        swipeFallback = modes.isSwipeFallback();
        emvContactFallback = modes.isEmvContactFallback();
    }
    
    /**
     * A mode counts only when it is in both sets. For example, CHIP_PROXIMITY passed by the caller
     * but absent from the device's enabled modes stays off.
     */
    private boolean isModeAllowed(CardReaderModes availableReaderModes, EnumSet<IngenicoCardReaderMode> supportedModes, IngenicoCardReaderMode mode) {
        
        return availableReaderModes.isIncluded(mode) && supportedModes.contains(mode);
    }

    public void setUseGratuityFlow(boolean useGratuityFlow) {
        this.useGratuityFlow = useGratuityFlow;
    }

    @Override
    public TransactionFlowState getState() {
        return TransactionFlowState.CARD_READ;
    }

    @Override
    public void execute() {
        // Swipe is offered before any swipe has been counted, or on any attempt once swipe
        // fallback is on, so a second swipe needs fallback. Swipe fallback turns every other mode
        // off, and contact fallback also removes contactless chip. Example: after three inserts
        // restore swipeFallback, the request carries swipe only, or nothing if the device has
        // swipe disabled.
        boolean enableSwipe = (cardReadSwipeAttempts == 0 || swipeFallback) && isSwipeEnabled();
        boolean enableMsdProximity = !swipeFallback && isMsdProximityEnabled();
        boolean enableChipContact = !swipeFallback && isChipContactEnabled();
        boolean enableChipProximity = !emvContactFallback && !swipeFallback && isChipProximityEnabled();
        boolean enableManualEntry = !swipeFallback && isManualEntryEnabled();

        requestCardRead(enableSwipe, enableMsdProximity, enableChipContact, enableChipProximity, enableManualEntry);
        readStarted.getAndSet(true);
    }

    public void requestCardRead(boolean enableSwipe, boolean enableMsdProximity, boolean enableChipContact, boolean enableChipProximity, boolean enableManualEntry) {
        // Clears the flow's card source before every request, including ones that end in a retry
        // or a failure, so no source from an earlier read remains.
        transactionFlow.clearCardSource();

        swipeRequested = enableSwipe;
        msdProximityRequested = enableMsdProximity;
        chipContactRequested = enableChipContact;
        chipProximityRequested = enableChipProximity;
        manualEntryRequested = enableManualEntry;

        // With no mode left, the listener gets NoAvailableModes and no operation starts. For
        // example, swipe fallback is on but swipe is not enabled.
        if (!enableSwipe && !enableMsdProximity && !enableChipContact && !enableChipProximity && !enableManualEntry) {
            reportFailure(IngenicoRbaWrapperError.CardReadError.NoAvailableModes);
        } else if (!enableManualEntry && previousCardSource != IngenicoCardSource.UNSET) {
            commerceLogger.debug("onCardReadRetryRequested: previousCardSource: " + previousCardSource);
            cardReadListener.onCardReadRetryRequested(isChipOrUnknownSource(), previousCardSource);
        } else {
            IngenicoCardReadRequest cardReadRequest = new IngenicoCardReadRequest();
            cardReadRequest.enableSwipe(enableSwipe);
            cardReadRequest.enableMsdProximity(enableMsdProximity);
            cardReadRequest.enableChipContact(enableChipContact);
            cardReadRequest.enableChipProximity(enableChipProximity);
            cardReadRequest.enableManualEntry(enableManualEntry);
            cardReadRequest.setForbidLanguageSelection(forbidLanguageSelection);
            cardReadRequest.setCardPresent(cardPresentState);

            // Stores the wrapper's current language in the terminal variables just before the read
            // operation starts.
            IngenicoTerminalVariables.setCurrentLanguage(rbaWrapper, rbaWrapper.getCurrentLanguage());
            cardReadOperation.startCardRead(cardReadRequest);
        }
    }

    private boolean isSwipeEnabled() {
        return swipeEnabled;
    }

    private boolean isMsdProximityEnabled() {
        return msdProximityEnabled;
    }

    private boolean isChipContactEnabled() {
        return chipContactEnabled;
    }

    private boolean isChipProximityEnabled() {
        return chipProximityEnabled;
    }

    private boolean isManualEntryEnabled() {
        return manualEntryEnabled;
    }

    /**
     * A cancel on the device, or a contactless magnetic stripe read that is not supported, hands
     * over to the state from getCardReadState, built with a matching predefined message. If that
     * returns null, or for any other error, the failure goes straight to the listener.
     * cardReadResumed is cleared in every case, after any new state has already executed.
     */
    @Override
    public void onCardReadFailure(IngenicoRbaWrapperError error) {
        if (error.equals(IngenicoRbaWrapperError.CardReadError.CancelledOnDevice)) {
            commerceLogger.debug("CardReadTransactionState.onCardReadFailure cancelling txn from card read prompt, cancelled on device");
            BaseTransactionFlowState cardReadState = getCardReadState(cardReadListener, 
                    new IngenicoShowPredefinedMessageRequest(IngenicoPredefinedMessageType.TXN_CANCELLED,
                            2));
            if (cardReadState != null) {
                this.transactionFlow.setTransactionState(cardReadState);
                cardReadState.execute();
            } else {
                reportFailure(error);
            }
        } else if (error.equals(IngenicoRbaWrapperError.CardReadError.MsdContactlessNotSupported)) {
            commerceLogger.debug("CardReadTransactionState.onCardReadFailure cancelling txn from card read prompt (msd not accepted)");
            
            BaseTransactionFlowState cardReadState = getCardReadState(cardReadListener, 
                    new IngenicoShowPredefinedMessageRequest(IngenicoPredefinedMessageType.MSD_CONTACTLESS_NOT_ACCEPTED,
                            2));
            if (cardReadState != null) {
                this.transactionFlow.setTransactionState(cardReadState);
                cardReadState.execute();
            } else {
                reportFailure(error);
            }
        } else {
            reportFailure(error);
        }

        cardReadResumed = false;
    }

    @Override
    public void onCardReadDataAvailable(IngenicoCardReadResponse response) {
        // Each read counts as an attempt, and inserts, taps and swipes also by their own entry type.
        IngenicoCardSource source = response.getCardSource();
        cardReadAttempts++;
        if (IngenicoCardSource.isChipContact(source)) {
            chipCardInsertAttempts++;
        } else if (IngenicoCardSource.isChipProximity(source)) {
            chipCardTapAttempts++;
        } else if (source == IngenicoCardSource.SWIPE || source == IngenicoCardSource.SWIPE2) {
            cardReadSwipeAttempts++;
        }
        cardReadListener.onCardReadDataAvailable(response.getCardData());
    }

    @Override
    public void onCardReadStarted() {
        // The first start, or the first start after a resume, shows the normal entry prompt, plus
        // the fallback prompt when swipe fallback is on. Any later start follows a read already
        // counted, so the bad card entry status is sent.
        if (cardReadAttempts == 0 || cardReadResumed) {
            cardReadListener.onStatusUpdate(IngenicoRbaWrapperStatus.CARD_ENTRY_PROMPTED);
            if (swipeFallback == true) {
                cardReadListener.onStatusUpdate(IngenicoRbaWrapperStatus.CARD_FALLBACK_PROMPT);
            }
        } else {
            cardReadListener.onStatusUpdate(IngenicoRbaWrapperStatus.BAD_CARD_ENTRY_PROMPTED);
        }
        // Cleared so that only the first start after a resume is treated as a fresh prompt.
        cardReadResumed = false;
    }

    /**
     * True when the earlier source was a contact chip or UNKNOWN. The value goes to the listener
     * only on the retry path.
     */
    private boolean isChipOrUnknownSource() {
        return IngenicoCardSource.isChipContact(previousCardSource) || previousCardSource == IngenicoCardSource.UNKNOWN;
    }

    /**
     * Single reporting point for the no-mode case and for every onCardReadFailure path that does
     * not hand over to another state. Subclasses may override it.
     */
    protected void reportFailure(IngenicoRbaWrapperError error) {
        cardReadListener.onCardReadFailure(error);
    }

    void setForbidLanguageSelection(boolean forbidLanguageSelection) {
        this.forbidLanguageSelection = forbidLanguageSelection;
    }

    @Override
    public Map<String, Object> getParameters(boolean suspendFlow) {
        Map<String, Object> attributes = super.getParameters(suspendFlow);

        if (attributes == null) {
            attributes = new HashMap<String, Object>();
        }

        commerceLogger.debug("CardReadTransactionState::attributes getResumeAttributes - chipCardInsertAttempts: {}", Integer.valueOf(chipCardInsertAttempts));
        commerceLogger.debug("CardReadTransactionState::attributes getResumeAttributes - chipCardTapAttempts: {}", Integer.valueOf(chipCardTapAttempts));

        attributes.put("cardReadAttempts", cardReadAttempts);
        attributes.put("cardReadInsertAttempts", chipCardInsertAttempts);
        attributes.put("cardReadTapAttempts", chipCardTapAttempts);
        attributes.put("cardReadSwipeAttempts", cardReadSwipeAttempts);
        attributes.put("cardReadResumed", suspendFlow);
        return attributes;
    }

    @Override
    public void applyParameters(Map<String, Object> attributes) {
        super.applyParameters(attributes);

        if (attributes != null) {
            Object attr;

            attr = attributes.get("cardReadAttempts");

            if (attr instanceof Integer) {
                cardReadAttempts = (Integer) attr;
            }

            attr = attributes.get("cardReadInsertAttempts");

            if (attr instanceof Integer) {
                chipCardInsertAttempts = (Integer) attr;
            }
            
            attr = attributes.get("cardReadTapAttempts");

            if (attr instanceof Integer) {
                chipCardTapAttempts = (Integer) attr;
                commerceLogger.debug("CardReadTransactionState::attributes resume - chipCardTapAttempts: " + chipCardTapAttempts);
            }

            attr = attributes.get("cardReadSwipeAttempts");

            if (attr instanceof Integer) {
                cardReadSwipeAttempts = (Integer) attr;
            }

            attr = attributes.get("cardReadResumed");

            if (attr instanceof Boolean) {
                cardReadResumed = (Boolean) attr;
            }
            
            // Fallback flags are derived only while fewer than seven reads have been made; from
            // seven on, the restored counts switch nothing on. Example: 3 inserts out of 5 reads
            // sets swipeFallback, while 3 inserts out of 7 reads does not.
            if (cardReadAttempts < 7) {
                if (chipCardInsertAttempts >= 3) { // enable fallback to swipe after 3 chip insert attempts
                    swipeFallback = true;
                }

                if (chipCardTapAttempts >= 3) { // stop offering contactless chip after 3 tap attempts
                    emvContactFallback = true;
                }
            }
            
        } else {
            // A null map still clears the resume flag. If attempts are above zero, the next start
            // then sends the bad card entry status.
            cardReadResumed = false;
        }
    }

}
