/*
 * Outcome of the amount state, which passes no data: success, or failure with a wrapper error.
 */
package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Callbacks of the amount state.
 */
public interface TransactionFlowSetTransactionAmountListener extends TransactionFlowListener {

    void onSetTransactionAmountSuccess();

    void onSetTransactionAmountFailure(IngenicoRbaWrapperError error);
}
