package com.fenterio.terminal.ingenico.operation.listener;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Callbacks of the reader's soft reset (M15).
 */
public interface IngenicoTerminalSoftResetOperationListener {

    void onTerminalSoftResetStarted();

    void onTerminalSoftResetFailure(IngenicoRbaWrapperError error);
}
