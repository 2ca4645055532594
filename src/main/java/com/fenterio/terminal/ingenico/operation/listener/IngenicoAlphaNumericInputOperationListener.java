package com.fenterio.terminal.ingenico.operation.listener;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Callbacks of a numeric or text input on the reader (M21/M27).
 */
public interface IngenicoAlphaNumericInputOperationListener {

    void onAlphaNumericInputStarted();

    void onAlphaNumericInputFailure(IngenicoRbaWrapperError error);

    /** The customer's answer at the reader: the input entered, or null when it was cancelled there. */
    default void onAlphaNumericInputAnswer(String input) {
    }
}
