/*
 * Turns the values stored by configure into a new authorization request object, which it hands to
 * the listener on each execute. configure must run before execute, because execute calls the
 * stored listener directly. Every execute builds a separate request object from whatever values
 * the last configure call stored.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.terminal.ingenico.IngenicoCardSource;
import com.fenterio.terminal.ingenico.IngenicoTransactionType;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvAuthorizationRequest;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowEmvAuthRequestListener;
import com.fenterio.terminal.ingenico.util.IngenicoTlvData;

/**
 * Flow step for the EMV authorization request state. It only notifies the listener, with the
 * request of the card read and the TLV data the card reader prepared.
 */
public class EmvAuthRequestFlow extends TransactionFlowStep
{
    /**
     * This field and the three below stay null until configure runs.
     */
    private TransactionFlowEmvAuthRequestListener listener = null;
    private IngenicoTransactionType transactionType = null;
    private IngenicoCardSource cardSource = null;
    private IngenicoTlvData tlvData = null;

    public void configure(TransactionFlowEmvAuthRequestListener listener, IngenicoTransactionType transactionType,
                          IngenicoCardSource cardSource, IngenicoTlvData tlvData)
    {
        this.listener = listener;
        this.transactionType = transactionType;
        this.cardSource = cardSource;
        this.tlvData = tlvData;
    }
    
    @Override
    public TransactionFlowState getState()
    {
        return TransactionFlowState.EMV_TXN_AUTH_REQUEST;
    }

    @Override
    public void execute()
    {
        notifyAuthRequest();
    }
    
    private void notifyAuthRequest()
    {
        // An anonymous subclass with an instance initializer fills the request. Two values are
        // assigned to fields of the request, and the transaction type goes through its setter.
        listener.onEmvAuthRequestDataAvailable(new IngenicoEmvAuthorizationRequest() {
            {
                // The qualified right-hand side reads this step's own fields rather than the
                // request's fields of the same name.
                cardSource = EmvAuthRequestFlow.this.cardSource;
                tlvData = EmvAuthRequestFlow.this.tlvData;
                setTransactionType(EmvAuthRequestFlow.this.transactionType);
            }
        });
    }
}
