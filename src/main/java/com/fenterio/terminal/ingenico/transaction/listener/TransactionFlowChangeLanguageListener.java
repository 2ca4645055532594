/*
 * Adds a single failure callback, which carries a wrapper error, to the base flow-step listener.
 */
package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

public interface TransactionFlowChangeLanguageListener extends TransactionFlowListener 
{
	void onChangeLanguageFailure(IngenicoRbaWrapperError error);
}
