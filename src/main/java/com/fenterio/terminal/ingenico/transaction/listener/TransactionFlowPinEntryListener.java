package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.IngenicoPinData;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Listener that reports the entered PIN or a failure during PIN entry.
 */
public interface TransactionFlowPinEntryListener extends TransactionFlowListener 
{
    void onPinEntryFailure(IngenicoRbaWrapperError error);

    void onPinEntryDataAvailable(IngenicoPinData pinData);
}
