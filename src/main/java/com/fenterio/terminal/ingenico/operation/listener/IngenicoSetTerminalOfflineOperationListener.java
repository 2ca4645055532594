package com.fenterio.terminal.ingenico.operation.listener;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Callbacks of taking the reader offline (M00).
 */
public interface IngenicoSetTerminalOfflineOperationListener {

    void onSetTerminalOfflineStarted();

    void onSetTerminalOfflineFailure(IngenicoRbaWrapperError error);
}
