/*
 * Outcome of the EMV start state: success with no data, or failure with a wrapper error.
 */
package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Callbacks of the EMV start state.
 */
public interface TransactionFlowEmvInitListener extends TransactionFlowListener {

    void onEmvInitSuccess();

    void onEmvInitFailure(IngenicoRbaWrapperError error);
}
