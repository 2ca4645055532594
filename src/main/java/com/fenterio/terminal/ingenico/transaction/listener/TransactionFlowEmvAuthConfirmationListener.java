/*
 * Outcomes of the authorization confirmation state: the confirmation data, or a wrapper error;
 * status updates and the state's end come through TransactionFlowListener's defaults.
 */
package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.dto.IngenicoEmvAuthorizationConfirmation;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Callbacks of the authorization confirmation state.
 */
public interface TransactionFlowEmvAuthConfirmationListener extends TransactionFlowListener {

    void onEmvAuthConfirmationDataAvailable(IngenicoEmvAuthorizationConfirmation emvAuthorizationConfirmation);

    void onEmvAuthConfirmationFailure(IngenicoRbaWrapperError error);
}
