package com.fenterio.terminal.roam.transaction.listener;

/**
 * The transaction flow's listener of the EMV completion state.
 */
public interface EmvCompletionListener extends EmvTransactionCompleteListener {
}
