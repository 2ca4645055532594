/*
 * Completion callback given to the card reader stop operation; when the stop completes it writes
 * one info line through the transaction flow's shared logger.
 */
package com.fenterio.terminal.roam.transaction;

import com.fenterio.terminal.roam.operation.listener.CompletionListener;

public class CardReaderStopListener implements CompletionListener
{
	public final DefaultTransactionFlow flow;

	public CardReaderStopListener(final DefaultTransactionFlow flow)
	{
		this.flow = flow;
	}
	
	@Override
	public void onComplete()
	{
		DefaultTransactionFlow.logger.info("[RUA] DefaultTransactionFlow :: STARTED Card Reader Transaction Stop");
	}
}
