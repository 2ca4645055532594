package com.fenterio.terminal.ingenico.gratuity.listener;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowListener;

/**
 * Transaction flow listener that also reports failures of the gratuity quick selection step.
 */
public interface GratuityFlowQuickSelectionListener extends TransactionFlowListener {

    void onGratuityQuickSelectionFailure(IngenicoRbaWrapperError error);

}
