package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Callbacks of a single reader operation such as a form element update or an input.
 */
public interface IngenicoOperationListener {

    void onOperationStarted();

    void onOperationFailed(IngenicoRbaWrapperError error);
}
