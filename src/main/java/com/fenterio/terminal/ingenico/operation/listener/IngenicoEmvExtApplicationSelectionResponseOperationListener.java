package com.fenterio.terminal.ingenico.operation.listener;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Callbacks of sending the application chosen outside the reader (M33.12).
 */
public interface IngenicoEmvExtApplicationSelectionResponseOperationListener {

    void onEmvExtApplicationSelectionResponseStarted();

    void onEmvExtApplicationSelectionResponseFailure(IngenicoRbaWrapperError error);
}
