/*
 * Outcome of the transaction type state: success carries nothing, and failure carries a wrapper
 * error.
 */
package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Callbacks of the transaction type state.
 */
public interface TransactionFlowSetTransactionTypeListener extends TransactionFlowListener {

    void onSetTransactionTypeSuccess();

    void onSetTransactionTypeFailure(IngenicoRbaWrapperError error);
}
