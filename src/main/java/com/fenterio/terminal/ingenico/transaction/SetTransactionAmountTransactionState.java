/*
 * State SET_TXN_AMOUNT. initialize creates the reader operation with this object as its listener,
 * and setAmount supplies the amount. execute sends that amount to the reader. The listener hears
 * of success when the operation starts and hears of each failure.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.terminal.ingenico.IngenicoConfigurationHelper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;
import com.fenterio.terminal.ingenico.operation.listener.IngenicoSetTransactionAmountOperationListener;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowSetTransactionAmountListener;

public class SetTransactionAmountTransactionState extends BaseTransactionFlowState implements IngenicoSetTransactionAmountOperationListener {
    /**
     * Must be set before execute; execute reads its amount directly, so a null value fails there.
     */
    private ECLMoney amount = null;
    private TransactionFlowSetTransactionAmountListener listener = null;
    private IngenicoOperation operation = null;

    public void initialize(IngenicoRbaWrapper rbaWrapper, TransactionFlowSetTransactionAmountListener listener) {
        this.listener = listener;
        this.operation = new IngenicoOperation(rbaWrapper);
        operation.setTransactionAmountListener(this);
    }

    public void setAmount(ECLMoney amount) {
        this.amount = amount;
    }

    @Override
    public TransactionFlowState getState() {
        return TransactionFlowState.SET_TXN_AMOUNT;
    }

    @Override
    public void execute() {
        startAmountSetting();
    }

    private void startAmountSetting() {
        // Only getAmount() of the money value is passed on to the reader.
        operation.setTransactionAmount(this.amount.getAmount());
    }

    // IngenicoSetTransactionAmountOperationListener impl

    @Override
    public void onSetTransactionAmountStarted() {
        if (!IngenicoConfigurationHelper.getInstance().isAxiumDevice()) {
            // On Axium devices success is not signalled at this point.
            listener.onSetTransactionAmountSuccess();
        }
    }

    @Override
    public void onSetTransactionAmountFailure(IngenicoRbaWrapperError error) {
        // Failures go to the listener unchanged on every device type, Axium ones included.
        listener.onSetTransactionAmountFailure(error);
    }
}
