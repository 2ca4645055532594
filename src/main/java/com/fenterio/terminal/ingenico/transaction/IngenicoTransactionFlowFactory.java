/*
 * Builds transaction flows. Each call returns a new DefaultTransactionFlow, and every flow shares
 * the one event callback handler given at construction.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.terminal.ingenico.EventCallbackHandler;

public class IngenicoTransactionFlowFactory {
    private final EventCallbackHandler context;

    public IngenicoTransactionFlowFactory(EventCallbackHandler context) {
        this.context = context;
    }

    public DefaultTransactionFlow getDefaultTransactionFlow() {
        return new DefaultTransactionFlow(context);
    }
}
