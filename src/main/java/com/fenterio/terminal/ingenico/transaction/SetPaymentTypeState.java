package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.terminal.ingenico.IngenicoPaymentType;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;
import com.fenterio.terminal.ingenico.operation.listener.IngenicoSetTransactionPaymentTypeOperationListener;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowSetTransactionPaymentTypeListener;

/**
 * Flow state that sends the payment type, and an optional amount, to the terminal. It listens to
 * its own operation and forwards the results to the flow listener.
 */
public class SetPaymentTypeState extends BaseTransactionFlowState implements IngenicoSetTransactionPaymentTypeOperationListener {

    private IngenicoPaymentType paymentType;
    private TransactionFlowSetTransactionPaymentTypeListener listener = null;
    private IngenicoOperation operation = null;
    private ECLMoney amount = null;

    /**
     * Call this before execute(), which otherwise fails on a null operation and listener.
     */
    public void start(IngenicoRbaWrapper rbaWrapper, IngenicoPaymentType paymentType, TransactionFlowSetTransactionPaymentTypeListener listener) {
        this.paymentType = paymentType;
        this.listener = listener;
        this.operation = new IngenicoOperation(rbaWrapper);
        this.operation.setTransactionPaymentTypeListener(this);
    }

    @Override
    public TransactionFlowState getState() {
        return TransactionFlowState.SET_TXN_PAYMENT_TYPE;
    }

    @Override
    public void execute() {
        requestPaymentTypeSet();
    }

    /**
     * Call this before execute() to include an amount; if it is never called, the amount sent is
     * null.
     */
    public void setAmount(ECLMoney amount) {
        this.amount = amount;
    }

    private void requestPaymentTypeSet() {
        operation.setTransactionPaymentType(paymentType, amount, false);
    }

    @Override
    public void onSetTransactionPaymentTypeFailure(IngenicoRbaWrapperError error) {
        listener.onSetTransactionPaymentTypeFailure(error);
    }

    @Override
    public void onSetTransactionPaymentTypeStarted() {
        // The flow treats the request as successful once the operation reports it has started.
        listener.onSetTransactionPaymentTypeSuccess();
    }

}
