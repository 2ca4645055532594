/*
 * Outcome of the authorization response state, which carries no data: success, or failure with a
 * wrapper error.
 */
package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Callbacks of the authorization response state.
 */
public interface TransactionFlowEmvAuthResponseListener extends TransactionFlowListener {

    void onEmvAuthResponseSuccess();

    void onEmvAuthResponseFailure(IngenicoRbaWrapperError error);
}
