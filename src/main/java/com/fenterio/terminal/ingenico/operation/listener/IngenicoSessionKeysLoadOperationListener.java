/*
 * Callbacks reporting a session key load: start and success for the PIN key and for the MAC key,
 * then overall failure or success.
 */
package com.fenterio.terminal.ingenico.operation.listener;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

public interface IngenicoSessionKeysLoadOperationListener
{
    void onPinSessionKeyLoadStarted();

    void onPinSessionKeyLoadSuccess();

    void onMacSessionKeyLoadStarted();

    void onMacSessionKeyLoadSuccess();

    void onSessionKeysLoadFailure(IngenicoRbaWrapperError ingenicoRdError);

    void onSessionKeysLoadSuccess();
}
