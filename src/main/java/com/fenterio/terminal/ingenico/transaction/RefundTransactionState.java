package com.fenterio.terminal.ingenico.transaction;

/**
 * Sets the amount once more after a quick chip read whose authorization is still pending; the flow
 * then goes on to the authorization confirmation.
 */
public class RefundTransactionState extends SetTransactionAmountTransactionState {

    @Override
    public TransactionFlowState getState() {
        return TransactionFlowState.REFUND;
    }
}
