/*
 * Coordinates a card-removal prompt with a deferred follow-up action through two shared fields.
 * promptForCardRemoval raises the removal flag and shows the prompt only on the first call.
 * displayWhenCardIsRemoved runs an action at once when no removal is pending, or stores it
 * otherwise. onCardRemoved lowers the flag and runs the stored action a single time, and the two
 * query methods report that state.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.cardreader.CardReadStatus;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.commerce.ui.ECLDisplayMessagePayload;
import com.fenterio.commerce.ui.ECLUiFramework;

class CardRemovalHandler {

    private static final CommerceLogger logger = CommerceLogger.getLogger(CardRemovalHandler.class);

    private final ECLUiFramework uiFramework;
    private boolean cardRemovalNeeded;
    private Runnable pendingRemovalAction;

    CardRemovalHandler(ECLUiFramework uiFramework) {
        this.uiFramework = uiFramework;
    }

    void promptForCardRemoval(ECLTransactionInterface t, CardReadStatus status) {
        logger.debug("TransactionUiCardRemoveHandler: promptForCardRemoval -  needs card removal = {}", cardRemovalNeeded);
        // The flag turns repeat prompts into no-ops until onCardRemoved clears it, so the message
        // is shown once per removal.
        if(!cardRemovalNeeded) {
            cardRemovalNeeded = true;
            String message = StringManager.getString("PleaseRemoveCard", t.getLanguageInformation());
            // For this status the prompt has two lines, with the not-supported text above the
            // removal text.
            if(status==CardReadStatus.APPLICATION_NOT_SUPPORTED) {
                message = StringManager.getString("ApplicationNotSupported", t.getLanguageInformation()) +"\n" + message;
            }
            ECLDisplayMessagePayload payload = new ECLDisplayMessagePayload(message, -1);
            uiFramework.displayMessage(payload, t.getLanguageInformation(), null);
        }
    }

    void displayWhenCardIsRemoved(Runnable action) {
        logger.debug("TransactionUiCardRemoveHandler: displayWhenCardIsRemoved - needs card removal = {}, provided action = {}", cardRemovalNeeded, action != null);
        if(cardRemovalNeeded) {
            // Only one action is kept: a later call replaces it, and a null action clears it.
            pendingRemovalAction = action;
        } else if(action != null){
            action.run();
        }
    }

    void onCardRemoved() {
        logger.debug("TransactionUiCardRemoveHandler: onCardRemoved - needs card removal = {}, has action = {}", cardRemovalNeeded, pendingRemovalAction != null);
        // A removal reported when no prompt is pending does nothing, and the stored action is only
        // ever set while the flag is raised.
        if(cardRemovalNeeded) {
            cardRemovalNeeded = false;
            if(pendingRemovalAction != null) {
                Runnable action = pendingRemovalAction;
                // The field is cleared before running, so an action that prompts again and
                // registers a new action keeps the new one.
                pendingRemovalAction = null;
                action.run();
            }
        }
    }

    boolean isCardRemovalNeeded() {
        return cardRemovalNeeded;
    }

    boolean hasPendingAction() {
        return pendingRemovalAction != null;
    }
}
