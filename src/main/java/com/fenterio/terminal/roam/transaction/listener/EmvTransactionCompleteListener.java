package com.fenterio.terminal.roam.transaction.listener;

/**
 * Told when the EMV transaction completes on the reader.
 */
public interface EmvTransactionCompleteListener extends StatusListener {
    void onEmvTransactionCompleted();
}
