/*
 * Remove-card state reported as EMV_TXN_REMOVE_CARD_INITIALLY. It reuses the parent's behaviour
 * and passes the parent true as its second argument on every device except Axium ones.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.terminal.ingenico.IngenicoConfigurationHelper;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;

public class EmvRemoveCardInitialState extends EmvTransactionRemoveCardState {

    public EmvRemoveCardInitialState(IngenicoOperation operation, EmvTransactionRemoveCardState.Listener listener, boolean isAutoPowerOffHandlingNeeded) {
        super(operation, !IngenicoConfigurationHelper.getInstance().isAxiumDevice(), listener, isAutoPowerOffHandlingNeeded);
    }

    @Override
    public TransactionFlowState getState() {
        return TransactionFlowState.EMV_TXN_REMOVE_CARD_INITIALLY;
    }
}
