package com.fenterio.terminal.ingenico.operation.listener;

import com.fenterio.terminal.ingenico.dto.IngenicoPinEntryResponse;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Callbacks of a PIN entry on the reader (M31).
 */
public interface IngenicoPinEntryOperationListener {

    void onPinEntryStarted();

    void onPinEntryFailure(IngenicoRbaWrapperError error);

    /** The customer entered the PIN: the reader's encrypted PIN block and its KSN. */
    default void onPinEntryDataAvailable(IngenicoPinEntryResponse response) {
    }
}
