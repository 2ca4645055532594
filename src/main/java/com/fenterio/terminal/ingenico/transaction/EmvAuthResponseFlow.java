/*
 * Handles the reader side of an EMV authorization response, in one of two ways. If a message
 * should be displayed, the step shows a predefined approval or decline message on the reader and
 * asks the transaction flow to advance after a delay. Otherwise it starts the EMV authorization
 * response operation. That operation reports back through the two callbacks, which forward to the
 * step's listener. configure must run before execute, because it creates the operation and
 * registers this step as its listener.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.commerce.ECLCardReaderTransactionOrigin;
import com.fenterio.commerce.datatype.ECLExtraChargeType;
import com.fenterio.commerce.datatype.ECLSurchargeStatus;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;
import com.fenterio.terminal.ingenico.IngenicoPredefinedMessageType;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvAuthorizationResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoShowPredefinedMessageRequest;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;
import com.fenterio.terminal.ingenico.operation.listener.IngenicoEmvAuthResponseOperationListener;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowEmvAuthResponseListener;

public class EmvAuthResponseFlow extends TransactionFlowStep implements IngenicoEmvAuthResponseOperationListener
{
    private DefaultTransactionFlow transactionFlow;
    private boolean displayMessage;
    private ECLExtraChargeType extraChargeType;
    private ECLCardReaderTransactionOrigin transactionOrigin;
    private TransactionFlowEmvAuthResponseListener listener = null;
    /**
     * Created anew on every configure call, so each configuration talks to the wrapper it was
     * given.
     */
    private IngenicoOperation responseOperation = null;
    private IngenicoEmvAuthorizationResponse authResponse = null;
    
    public void configure(IngenicoRbaWrapper wrapper,
                          DefaultTransactionFlow transactionFlow,
                          IngenicoEmvAuthorizationResponse authResponse,
                          boolean displayMessage,
                          ECLExtraChargeType extraChargeType,
                          TransactionFlowEmvAuthResponseListener listener,
                          ECLCardReaderTransactionOrigin transactionOrigin)
    {
        this.transactionFlow = transactionFlow;
        this.authResponse = authResponse;
        this.displayMessage = displayMessage;
        this.extraChargeType = extraChargeType;
        this.listener = listener;
        this.transactionOrigin = transactionOrigin;
        this.responseOperation = new IngenicoOperation(wrapper);
        // Registering this step routes the operation's started and failure events into the
        // callbacks at the end of the class.
        this.responseOperation.setEmvAuthResponseListener(this);
    }

    @Override
    public TransactionFlowState getState()
    {
        return TransactionFlowState.EMV_TXN_AUTH_RESPONSE;
    }

    @Override
    public void execute()
    {
        processResponse();
    }
    
    private void processResponse()
    {
        if (displayMessage) {
            IngenicoPredefinedMessageType message = selectPredefinedMessage();
            // For example, an ON_DEMAND origin always waits 2, whatever the message. Any other
            // origin uses the selected message's own display time.
            int displayDelay = (transactionOrigin == ECLCardReaderTransactionOrigin.ON_DEMAND) ? 2 : message.getDisplayTime();

            IngenicoShowPredefinedMessageRequest request = new IngenicoShowPredefinedMessageRequest(message, -1);
            // No listener is passed. The flow advances on the timer below, whatever the message
            // request does.
            responseOperation.showPredefinedMessage(request, null);
            
            // In this branch the response operation is never started, so the two callbacks are not
            // triggered by this execution.
            transactionFlow.gotoNextStateAfterDelay(this, displayDelay);
        } else {

            responseOperation.startEmvAuthorizationResponse(authResponse);
        }
    }

    /**
     * Picks the message from the authorization result and the surcharge outcome. For example, an
     * approved credit-surcharge transaction whose surcharge status is DECLINED gets
     * TXN_APPROVED_WITHOUT_SURCHARGE. Any result that is not approved gets TXN_DECLINED.
     */
    private IngenicoPredefinedMessageType selectPredefinedMessage()
    {
        if (ECLTransactionAuthorizationResult.isApproved(authResponse.getTransactionAuthorizationResult())) {
            // This is checked first, so a partial approval shows the partial message even when a
            // credit surcharge was declined.
            if (authResponse.getTransactionAuthorizationResult() == ECLTransactionAuthorizationResult.PARTIALLY_APPROVED) {
                return IngenicoPredefinedMessageType.TXN_PARTIALLY_APPROVED;
            } else if (extraChargeType == ECLExtraChargeType.CREDIT_SURCHARGE) {
                if (authResponse.getSurchargeStatus() == ECLSurchargeStatus.DECLINED) {
                    return IngenicoPredefinedMessageType.TXN_APPROVED_WITHOUT_SURCHARGE;
                } else {
                    return IngenicoPredefinedMessageType.TXN_APPROVED;
                }
            } else {
                return IngenicoPredefinedMessageType.TXN_APPROVED;
            }
        } else {
            return IngenicoPredefinedMessageType.TXN_DECLINED;
        }
    }

    @Override
    public void onEmvAuthResponseFailure(IngenicoRbaWrapperError error)
    {
        // Passes the operation's error to the listener unchanged.
        listener.onEmvAuthResponseFailure(error);
    }

    @Override
    public void onEmvAuthResponseStarted()
    {
        // Success is reported as soon as the operation reports that it started, without waiting
        // for a later completion event.
        listener.onEmvAuthResponseSuccess();
    }
}
