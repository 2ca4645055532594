package com.fenterio.terminal.ingenico.operation.listener;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Callbacks of starting an EMV transaction on the reader (M33.00).
 */
public interface IngenicoEmvInitOperationListener {

    void onEmvInitStarted();

    void onEmvInitFailure(IngenicoRbaWrapperError error);
}
