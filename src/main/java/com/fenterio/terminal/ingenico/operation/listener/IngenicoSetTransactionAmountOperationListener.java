package com.fenterio.terminal.ingenico.operation.listener;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Callbacks of setting the amount on the reader (M13).
 */
public interface IngenicoSetTransactionAmountOperationListener {

    void onSetTransactionAmountStarted();

    void onSetTransactionAmountFailure(IngenicoRbaWrapperError error);
}
