package com.fenterio.terminal.ingenico.operation.listener;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Callbacks of a PIN entry on the reader (M31).
 */
public interface IngenicoPinEntryOperationListener {

    void onPinEntryStarted();

    void onPinEntryFailure(IngenicoRbaWrapperError error);
}
