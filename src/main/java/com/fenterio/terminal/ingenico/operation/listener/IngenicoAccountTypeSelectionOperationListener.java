package com.fenterio.terminal.ingenico.operation.listener;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Callbacks of the account type selection on the reader.
 */
public interface IngenicoAccountTypeSelectionOperationListener {

    void onAccountTypeSelectionStarted();

    void onAccountTypeSelectionFailure(IngenicoRbaWrapperError error);

    /** The customer pressed a key of the account type menu (its buttons btn1, checking, and btn3, savings). */
    default void onAccountTypeSelectionKey(String keyId) {
    }
}
