/*
 * Transaction flow listener for confirming a cancelled gratuity: it is told when the customer
 * confirms, or when confirmation fails with a wrapper error.
 */
package com.fenterio.terminal.ingenico.gratuity.listener;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowListener;

public interface GratuityFlowCancellationConfirmationListener extends TransactionFlowListener {

    void onGratuityCancellationConfirmationFailure(IngenicoRbaWrapperError error);

    /** The customer confirmed going on without a gratuity. */
    void onGratuityCancellationConfirmed();

}
