package com.fenterio.terminal.ingenico.gratuity.listener;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Callbacks of the gratuity quick value selection form on the reader.
 */
public interface IngenicoGratuityQuickValueSelectionOperationListener {

    void onGratuityQuickValueSelectionStarted();

    void onGratuityQuickValueSelectionFailure(IngenicoRbaWrapperError error);

    /** The customer pressed a key of the quick value form (btn1 to btn3 a quick value, btn4 another amount). */
    default void onGratuityQuickValueSelectionKey(String keyId) {
    }
}
