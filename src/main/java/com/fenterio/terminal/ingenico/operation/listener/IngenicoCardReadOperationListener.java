package com.fenterio.terminal.ingenico.operation.listener;

import com.fenterio.terminal.ingenico.dto.IngenicoCardReadResponse;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Callbacks of a card read on the reader (M23).
 */
public interface IngenicoCardReadOperationListener {

    void onCardReadStarted();

    void onCardReadFailure(IngenicoRbaWrapperError error);

    default void onCardReadDataAvailable(IngenicoCardReadResponse response) {
    }
}
