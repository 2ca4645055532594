package com.fenterio.terminal.ingenico.operation.listener;

import com.fenterio.terminal.ingenico.dto.IngenicoSignatureCaptureResponse;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Callbacks of a signature capture on the reader (M20).
 */
public interface IngenicoSignatureCaptureOperationListener {

    void onSignatureCaptureStarted();

    void onSignatureCaptureFailure(IngenicoRbaWrapperError error);

    /** The customer signed on the reader, or cancelled (no signature data). */
    default void onSignatureCaptureDataAvailable(IngenicoSignatureCaptureResponse response) {
    }
}
