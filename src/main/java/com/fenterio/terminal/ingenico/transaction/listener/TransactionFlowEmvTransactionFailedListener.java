package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Callbacks of the EMV failed state: with the error, or without one once the card is out.
 */
public interface TransactionFlowEmvTransactionFailedListener extends TransactionFlowListener {

    void onEmvTransactionFailed();

    void onEmvTransactionFailed(IngenicoRbaWrapperError error);
}
