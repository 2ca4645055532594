package com.fenterio.terminal.ingenico.operation.listener;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Callbacks of setting the transaction type on the reader (M14).
 */
public interface IngenicoSetTransactionTypeOperationListener {

    void onSetTransactionTypeStarted();

    void onSetTransactionTypeFailure(IngenicoRbaWrapperError error);
}
