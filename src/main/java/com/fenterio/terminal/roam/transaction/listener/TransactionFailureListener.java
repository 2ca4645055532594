package com.fenterio.terminal.roam.transaction.listener;

/**
 * The transaction flow's listener of the EMV failure state.
 */
public interface TransactionFailureListener extends EmvTransactionFailedListener {
}
