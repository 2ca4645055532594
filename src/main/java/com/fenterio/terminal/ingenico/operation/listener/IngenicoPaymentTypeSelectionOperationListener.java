package com.fenterio.terminal.ingenico.operation.listener;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Callbacks of the payment type selection on the reader.
 */
public interface IngenicoPaymentTypeSelectionOperationListener {

    void onPaymentTypeSelectionStarted();

    void onPaymentTypeSelectionFailure(IngenicoRbaWrapperError error);

    /** The customer pressed the key of a payment type on the menu (button "btn" + the type's id). */
    default void onPaymentTypeSelectionKey(String keyId) {
    }
}
