/*
 * Sits between the card-reading flow and the UI listener and passes most callbacks through
 * unchanged. The card read prompt is rebuilt from a copy of its entry types, with manual entry
 * dropped when the entry types given at construction did not include it. Its completion listener
 * is wrapped so completion is posted to the dispatcher. When completion reports MANUAL_CARD_ENTRY,
 * the wrapper tells the flow handler to suppress its next failure and asks the state listener for
 * manual entry before calling the original listener. Contactless read results are mapped to card
 * read statuses and sent along the same status path.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.cardreader.CardReadStatus;
import com.fenterio.commerce.cardreader.CardReaderPluginTransactionInterface;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.ui.ECLCardReadPromptPayload;
import com.fenterio.commerce.ui.ECLUiFrameworkListener;

import java.util.EnumSet;

/**
 * Wraps the UI framework listener: removes the MANUALLY_ENTERED entry type from the card read
 * prompt when manual entry is not allowed, and reports a launched manual card entry to the
 * state listener.
 */
class CardReadPromptFilterListener implements ECLUiFrameworkListener {
    private final ECLDispatcher dispatcher;
    private final ECLUiFrameworkListener uiListener;
    private final StateMachineTransactionStateListener stateListener;
    private final PluginTransactionFlowListener manualEntryStateHandler;
    private final CardReaderPluginTransactionInterface pluginTransaction;
    private final CardReaderTransaction cardReaderTransaction;
    /**
     * Fixed at construction from the allowed entry types; cardEntryTypes must be non-null because
     * contains is called on it.
     */
    private final boolean manualEntryAllowed;

    CardReadPromptFilterListener(
        ECLDispatcher dispatcher,
        ECLUiFrameworkListener uiListener,
        StateMachineTransactionStateListener stateListener,
        PluginTransactionFlowListener manualEntryStateHandler,
        CardReaderPluginTransactionInterface pluginTransaction,
        CardReaderTransaction cardReaderTransaction,
        EnumSet<ECLCardEntryType> cardEntryTypes
    ) {
        this.dispatcher = dispatcher;
        this.uiListener = uiListener;
        this.stateListener = stateListener;
        this.manualEntryStateHandler = manualEntryStateHandler;
        this.pluginTransaction = pluginTransaction;
        this.cardReaderTransaction = cardReaderTransaction;

        manualEntryAllowed = cardEntryTypes.contains(ECLCardEntryType.MANUALLY_ENTERED);
    }

    @Override
    public void transactionCardReadPrompted(ECLCardReadPromptPayload payload, ECLLanguageInformation languageInformation, ECLGeneralOperationListener listener) {
        // Copy the original EnumSet, don't risk mutating external state
        EnumSet<ECLCardEntryType> entryTypes = EnumSet.copyOf(payload.openedCardEntryTypes);

        // Filter out manual entry prompt if it should not have been enabled
        if (!manualEntryAllowed) {
            entryTypes.remove(ECLCardEntryType.MANUALLY_ENTERED);
        }

        // Build a new card read prompt payload with the filtered set of entry types
        ECLCardReadPromptPayload filteredPayload = new ECLCardReadPromptPayload(entryTypes, payload.transactionAmount);

        // Forward the filtered payload to the 'real' listener, but decorate the listener with our
        // notifications around manual entry.
        uiListener.transactionCardReadPrompted(filteredPayload, languageInformation, new ECLGeneralOperationListener() {
            // Started and progress calls are forwarded at once on the caller's thread; only
            // completed is deferred.
            @Override
            public void started(ECLTransactionProgress progress) {
                listener.started(progress);
            }

            @Override
            public void progress(ECLTransactionProgress progress) {
                listener.progress(progress);
            }

            @Override
            public void completed(boolean success, ECLTransactionProgress progress, ECCError error) {
                // Completion runs later on the dispatcher. Inside it, suppressNextFailure and
                // needsManualCardEntry come before the original listener's completed call, so both
                // are in place by the time the caller learns of completion.
                dispatcher.postRunnable(() -> {
                    // If manual entry was launched, notify the state listener that manual card entry is needed
                    if (progress == ECLTransactionProgress.MANUAL_CARD_ENTRY) {
                        manualEntryStateHandler.suppressNextFailure();
                        stateListener.needsManualCardEntry(cardReaderTransaction);
                    }
                    listener.completed(success, progress, error);
                });
            }
        });
    }

    @Override
    public void transactionEmvContactlessReadLedUpdate(ECLLanguageInformation languageInformation, int ledState, boolean success) {
        uiListener.transactionEmvContactlessReadLedUpdate(languageInformation, ledState, success);
    }

    @Override
    public void transactionEmvContactlessReadResultUpdate(ECLLanguageInformation languageInformation, EmvContactlessReadResult result) {
        // Only five results produce a status; any other value is ignored. For example, TWO_CARDS
        // becomes CONTACTLESS_MULTIPLE_CARDS_PRESENTED and is sent through this class's
        // transactionCardReadStatus.
        switch (result) {
            case FAILED:
                transactionCardReadStatus(CardReadStatus.CARD_READ_ERROR);
                break;
            case CONSUMER_INTERACTION:
                transactionCardReadStatus(CardReadStatus.SEE_PHONE);
                break;
            case TWO_CARDS:
                transactionCardReadStatus(CardReadStatus.CONTACTLESS_MULTIPLE_CARDS_PRESENTED);
                break;
            case RE_TAP_SAME:
                transactionCardReadStatus(CardReadStatus.CONTACTLESS_RE_TAP_SAME);
                break;
            case CONTACTLESS_NOT_SUPPORTED:
                transactionCardReadStatus(CardReadStatus.CONTACTLESS_NOT_SUPPORTED);
                break;
            default:
                break;
        }
    }

    /**
     * Both statuses from the reader and those mapped from contactless results above reach the UI
     * listener through this method.
     */
    @Override
    public void transactionCardReadStatus(CardReadStatus status) {
        uiListener.transactionCardReadStatus(status);
    }

    @Override
    public void transactionPinEntryPrompted(ECLLanguageInformation languageInformation) {
        uiListener.transactionPinEntryPrompted(languageInformation);
    }

    @Override
    public void transactionPinEntryPromptUpdate(ECLLanguageInformation languageInformation, int remainingPinTries) {
        uiListener.transactionPinEntryPromptUpdate(languageInformation, remainingPinTries);
    }
}
