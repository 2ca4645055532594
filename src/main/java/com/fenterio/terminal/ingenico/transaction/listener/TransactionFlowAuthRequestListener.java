/*
 * Adds one callback with no arguments to the base flow-step listener.
 */
package com.fenterio.terminal.ingenico.transaction.listener;

public interface TransactionFlowAuthRequestListener extends TransactionFlowListener
{
    void onAuthRequestDataAvailable();
}
