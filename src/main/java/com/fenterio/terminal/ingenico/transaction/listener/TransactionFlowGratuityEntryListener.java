package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Listener that reports the gratuity entered (null for none) or a failure during gratuity entry.
 */
public interface TransactionFlowGratuityEntryListener extends TransactionFlowListener
{
    void onGratuityEntryFailure(IngenicoRbaWrapperError error);

    void onGratuityEntryAvailable(ECLMoney gratuity);
}
