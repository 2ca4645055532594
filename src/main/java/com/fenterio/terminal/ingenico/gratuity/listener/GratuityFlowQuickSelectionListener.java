package com.fenterio.terminal.ingenico.gratuity.listener;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowListener;

/**
 * Transaction flow listener that also reports the gratuity chosen in the quick selection step, or its failures.
 */
public interface GratuityFlowQuickSelectionListener extends TransactionFlowListener {

    void onGratuityQuickSelectionFailure(IngenicoRbaWrapperError error);

    void onGratuityQuickSelectionAvailable(ECLMoney gratuity);

}
