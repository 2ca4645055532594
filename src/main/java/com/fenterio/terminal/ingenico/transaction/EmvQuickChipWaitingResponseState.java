/*
 * Waits for a QuickChip EMV authorization response and shows its result on the reader. execute
 * checks once whether the card is still inserted. acceptsEmvAuthResponse then either shows the
 * approve or decline message right away, when the card was already out, or marks the removal as
 * pending. The shown message picks the delay before the flow moves on. canProceed restarts the
 * card read when the card was removed and otherwise keeps the flow. Timeouts and the card
 * requirement stay on only until an authorization response is stored.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.commerce.ECLCardReaderTransactionOrigin;
import com.fenterio.commerce.datatype.ECLExtraChargeType;
import com.fenterio.commerce.datatype.ECLSurchargeStatus;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;
import com.fenterio.terminal.ingenico.IngenicoEmvCardInsertedStatus;
import com.fenterio.terminal.ingenico.IngenicoPredefinedMessageType;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvAuthorizationResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoShowPredefinedMessageRequest;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;

public class EmvQuickChipWaitingResponseState extends BaseTransactionFlowState {

    private final Object lock = new Object();

    /**
     * Written by execute and read under lock by acceptsEmvAuthResponse and by canProceed; volatile
     * makes a write from one thread visible to the others.
     */
    private volatile boolean cardRemoved = false;
    private volatile boolean cardRemovalPending;

    private boolean messageDisplayed;
    private IngenicoPredefinedMessageType predefinedMessageType;

    private IngenicoRbaWrapper rbaWrapper;
    private DefaultTransactionFlow transactionFlow;
    private IngenicoOperation operation;

    private ECLExtraChargeType extraChargeType;
    private ECLCardReaderTransactionOrigin transactionOrigin;
    private IngenicoEmvAuthorizationResponse authResponse;

    private boolean flowRegistered;
    private DefaultTransactionFlow pendingFlow;

    public void start(IngenicoRbaWrapper rbaWrapper, DefaultTransactionFlow transactionFlow, ECLExtraChargeType extraChargeType, ECLCardReaderTransactionOrigin transactionOrigin) {
        this.rbaWrapper = rbaWrapper;
        this.transactionFlow = transactionFlow;
        this.operation = new IngenicoOperation(rbaWrapper);
        this.extraChargeType = extraChargeType;
        this.transactionOrigin = transactionOrigin;
    }

    @Override
    public TransactionFlowState getState() {
        return TransactionFlowState.EMV_TXN_AUTH_WAITING_RESPONSE_QUICKCHIP;
    }

    @Override
    public void execute() {

        // Any status other than INSERTED, including an unknown one, counts as card removed.
        IngenicoEmvCardInsertedStatus claimedStatus = operation.queryEmvStatus().getCardInsertedStatus();
        if(claimedStatus != IngenicoEmvCardInsertedStatus.INSERTED) {
            cardRemoved = true;
        }
    }

    @Override
    public boolean acceptsEmvAuthResponse(IngenicoEmvAuthorizationResponse authResponse) {
        commerceLogger.debug("[INGENICO] - EmvQuickChipTransactionWaitingForResponseState::handleEmvAuthResponse");
        // The response is stored before the lock is taken, so isTimeoutEnabled and isCardRequired
        // turn false as soon as a response arrives, whichever branch follows.
        this.authResponse = authResponse;
        synchronized (lock) {
            if(cardRemoved) {
                showResultMessage();
            }
            else {
                commerceLogger.debug("[INGENICO] - EmvQuickChipTransactionWaitingForResponseState::handleEmvAuthResponse - wait for card removal");
                cardRemovalPending = true;
            }
        }
        // The response is accepted in both branches.
        return true;
    }

    private void showResultMessage() {

        ECLTransactionAuthorizationResult txnAuthResult = authResponse.getTransactionAuthorizationResult();
        boolean txnAuthApproved = ECLTransactionAuthorizationResult.isApproved(txnAuthResult);

        boolean applyExtraCharge = false;
        if(txnAuthApproved) {
            ECLSurchargeStatus surchargeStatus = authResponse.getSurchargeStatus();
            if(surchargeStatus == ECLSurchargeStatus.DECLINED && extraChargeType == ECLExtraChargeType.CREDIT_SURCHARGE){
                applyExtraCharge = true;
            }
        }
        // The checks below are ordered: a partial approval wins over everything else. For example,
        // PARTIALLY_APPROVED with surcharge DECLINED under CREDIT_SURCHARGE gives
        // TXN_PARTIALLY_APPROVED. A full approval with the same surcharge outcome gives
        // TXN_APPROVED_WITHOUT_SURCHARGE, and any result that is not approved gives TXN_DECLINED.
        boolean isPartialTxn = txnAuthApproved && (txnAuthResult == ECLTransactionAuthorizationResult.PARTIALLY_APPROVED);
        messageDisplayed = true;

        IngenicoPredefinedMessageType messageType;

        if(isPartialTxn) {
            messageType = IngenicoPredefinedMessageType.TXN_PARTIALLY_APPROVED;
        }
        else if(applyExtraCharge) {
            messageType =  IngenicoPredefinedMessageType.TXN_APPROVED_WITHOUT_SURCHARGE;
        }
        else if (txnAuthApproved) {
            messageType = IngenicoPredefinedMessageType.TXN_APPROVED;
        }
        else {
            messageType =  IngenicoPredefinedMessageType.TXN_DECLINED;
        }

        predefinedMessageType = messageType;
        int displayTimeout;
        if(transactionOrigin == ECLCardReaderTransactionOrigin.ON_DEMAND) {
            // on-demand transactions use a fixed short display time
            displayTimeout = 2;
        }
        else {
            // For other origins the message type sets its own display time, so the declined and
            // approved screens may stay up for different lengths of time.
            displayTimeout = messageType.getDisplayTime();
        }

        final IngenicoOperation operation = new IngenicoOperation(rbaWrapper);
        operation.showPredefinedMessage(new IngenicoShowPredefinedMessageRequest(predefinedMessageType, Integer.valueOf(-1)), null);
        // The flow moves to its next state only after the display time, which gives the cardholder
        // time to read the message.
        transactionFlow.gotoNextStateAfterDelay(this, displayTimeout);

    }


    @Override
    public boolean isTimeoutEnabled() {
        // Timeout applies only while no authorization response has been stored.
        return authResponse == null;
    }

    @Override
    public boolean isCardRequired() {
        return authResponse == null;
    }

    @Override
    public boolean canProceed(DefaultTransactionFlow transactionFlow) {

        // With the card already out, the reader modes are reset and the card is read again.
        // Otherwise the flow is kept in pendingFlow. True is returned in both cases.
        if( cardRemoved) {
            transactionFlow.resetCardReaderModes();
            transactionFlow.redoCardRead();
        }
        else {
            flowRegistered = true;
            pendingFlow = transactionFlow;
        }
        return true;
    }
}
