package com.fenterio.terminal.ingenico.operation.listener;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Callbacks of the payment type selection on the reader.
 */
public interface IngenicoPaymentTypeSelectionOperationListener {

    void onPaymentTypeSelectionStarted();

    void onPaymentTypeSelectionFailure(IngenicoRbaWrapperError error);
}
