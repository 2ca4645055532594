package com.fenterio.terminal.ingenico.operation.listener;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Callbacks of loading the PIN session key (M03).
 */
public interface IngenicoPinSessionKeyLoadOperationListener {

    void onPinSessionKeyLoadStarted();

    void onPinSessionKeyLoadFailure(IngenicoRbaWrapperError error);

    void onPinSessionKeyLoadSuccess();
}
