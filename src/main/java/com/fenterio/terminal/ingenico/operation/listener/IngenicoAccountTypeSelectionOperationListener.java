package com.fenterio.terminal.ingenico.operation.listener;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Callbacks of the account type selection on the reader.
 */
public interface IngenicoAccountTypeSelectionOperationListener {

    void onAccountTypeSelectionStarted();

    void onAccountTypeSelectionFailure(IngenicoRbaWrapperError error);
}
