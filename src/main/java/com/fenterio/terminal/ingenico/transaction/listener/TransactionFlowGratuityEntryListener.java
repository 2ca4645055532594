package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Listener that reports only a failure during gratuity entry.
 */
public interface TransactionFlowGratuityEntryListener extends TransactionFlowListener
{
    void onGratuityEntryFailure(IngenicoRbaWrapperError error);
}
