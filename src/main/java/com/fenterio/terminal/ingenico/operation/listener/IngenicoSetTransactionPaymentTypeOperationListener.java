package com.fenterio.terminal.ingenico.operation.listener;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Callbacks of setting the payment type on the reader (M04).
 */
public interface IngenicoSetTransactionPaymentTypeOperationListener {

    void onSetTransactionPaymentTypeStarted();

    void onSetTransactionPaymentTypeFailure(IngenicoRbaWrapperError error);
}
