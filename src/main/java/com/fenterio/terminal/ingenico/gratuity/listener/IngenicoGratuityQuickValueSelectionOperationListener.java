package com.fenterio.terminal.ingenico.gratuity.listener;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Callbacks of the gratuity quick value selection form on the reader.
 */
public interface IngenicoGratuityQuickValueSelectionOperationListener {

    void onGratuityQuickValueSelectionStarted();

    void onGratuityQuickValueSelectionFailure(IngenicoRbaWrapperError error);
}
