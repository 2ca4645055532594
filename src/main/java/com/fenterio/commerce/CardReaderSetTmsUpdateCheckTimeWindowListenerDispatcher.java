/*
 * Ties CardReaderOperationListenerDispatcher to ECLCardReaderSetTmsUpdateCheckTimeWindowListener
 * and ECLTransactionProgress; the constructor only passes its arguments up.
 */
package com.fenterio.commerce;

public class CardReaderSetTmsUpdateCheckTimeWindowListenerDispatcher
		extends CardReaderOperationListenerDispatcher<ECLCardReaderSetTmsUpdateCheckTimeWindowListener, ECLTransactionProgress> {

	CardReaderSetTmsUpdateCheckTimeWindowListenerDispatcher(ECLCardReaderSetTmsUpdateCheckTimeWindowListener listener, ECLDispatcher dispatcher) {
		super(listener, dispatcher);
	}
}
