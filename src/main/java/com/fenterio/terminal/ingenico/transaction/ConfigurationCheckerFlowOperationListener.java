/*
 * Outcome of one configuration checker operation: completed, or failed with a wrapper error;
 * status and end-of-state callbacks come as TransactionFlowListener defaults.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowListener;

/**
 * Callbacks of an operation of the configuration checker.
 */
public interface ConfigurationCheckerFlowOperationListener extends TransactionFlowListener {

    void onOperationCompleted();

    void onOperationFailed(IngenicoRbaWrapperError error);
}
