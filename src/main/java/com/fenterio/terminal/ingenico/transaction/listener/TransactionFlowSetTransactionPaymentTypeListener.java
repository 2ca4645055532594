/*
 * Outcome of the payment type state, with no data on success and a wrapper error on failure.
 */
package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Callbacks of the payment type state.
 */
public interface TransactionFlowSetTransactionPaymentTypeListener extends TransactionFlowListener {

    void onSetTransactionPaymentTypeSuccess();

    void onSetTransactionPaymentTypeFailure(IngenicoRbaWrapperError error);
}
