/*
 * Three callbacks report a MAC session key load: its start, a failure with a wrapper error, or
 * success, which carries no data.
 */
package com.fenterio.terminal.ingenico.operation.listener;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Callbacks of loading the MAC session key.
 */
public interface IngenicoMacSessionKeyLoadOperationListener {

    void onMacSessionKeyLoadStarted();

    void onMacSessionKeyLoadFailure(IngenicoRbaWrapperError error);

    void onMacSessionKeyLoadSuccess();
}
