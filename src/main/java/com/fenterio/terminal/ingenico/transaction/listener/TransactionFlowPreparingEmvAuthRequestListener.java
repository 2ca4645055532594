/*
 * A marker interface that adds no methods to the base flow-step listener.
 */
package com.fenterio.terminal.ingenico.transaction.listener;

public interface TransactionFlowPreparingEmvAuthRequestListener extends TransactionFlowListener
{

}
