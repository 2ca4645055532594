/*
 * Adds an EMV card data callback to the generic dispatcher, whose completion result here is
 * ECLMagStripeOnlyData.
 */
package com.fenterio.commerce;

class CardReaderRetrieveCardDataListenerDispatcher
		extends CardReaderOperationListenerDispatcher<ECLCardReaderRetrieveCardDataListener, ECLMagStripeOnlyData>
		implements ECLCardReaderRetrieveCardDataListener {

	CardReaderRetrieveCardDataListenerDispatcher(ECLCardReaderRetrieveCardDataListener cardReaderRetrieveCardDataListener,
			ECLDispatcher dispatcher) {
		super(cardReaderRetrieveCardDataListener, dispatcher);
	}

	@Override
	public void cardReaderProvidedEmvData(ECLCardReaderInterface eclCardReaderInterface, ECLEmvCardData data) {
		// Posted through the same dispatcher as the inherited completion, error and progress
		// callbacks.
		dispatcher.postRunnable(() -> listener.cardReaderProvidedEmvData(eclCardReaderInterface, data));
	}
}
