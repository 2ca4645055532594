/*
 * Reports AVS field retrieval progress as wrapper status values, and reports failure through a
 * callback without error details.
 */
package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;

public interface TransactionFlowRetrieveAvsFieldListener extends TransactionFlowListener
{
    void avsFieldRetrievalStatus(IngenicoRbaWrapperStatus retrievalStatus);
    void failedToRetrieveAvsField();
}
