/*
 * Reports a card read's outcome. It can be a failure with a wrapper error, a retry request with a
 * swipe flag and the card source, or the card data.
 */
package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.IngenicoCardData;
import com.fenterio.terminal.ingenico.IngenicoCardSource;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

public interface TransactionFlowCardReadListener extends TransactionFlowListener 
{
	void onCardReadFailure(IngenicoRbaWrapperError error);
	
	void onCardReadRetryRequested(boolean retrySwipe, IngenicoCardSource cardReadType);

	void onCardReadDataAvailable(IngenicoCardData cardData);
}
