package com.fenterio.terminal.ingenico.operation.listener;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Callbacks of sending the authorization response to the reader (M33.04).
 */
public interface IngenicoEmvAuthResponseOperationListener {

    void onEmvAuthResponseStarted();

    void onEmvAuthResponseFailure(IngenicoRbaWrapperError error);
}
