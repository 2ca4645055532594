package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.terminal.ingenico.IngenicoTransactionType;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowEmvAuthRequestListener;

/**
 * Flow step for the EMV authorization request state. It only notifies the listener.
 */
public class EmvAuthRequestFlow extends TransactionFlowStep
{
    private TransactionFlowEmvAuthRequestListener listener = null;
    private IngenicoTransactionType transactionType = null;
    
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
        // The listener always receives null for the request data.
        listener.onEmvAuthRequestDataAvailable(null);
    }
}
