/*
 * Binds the generic operation dispatcher to the PIN listener, so a completed retrieval delivers an
 * ECLCardReaderPin through the dispatcher.
 */
package com.fenterio.commerce;

class CardReaderRetrievePinListenerDispatcher
		extends CardReaderOperationListenerDispatcher<ECLCardReaderRetrievePinListener, ECLCardReaderPin> {

	CardReaderRetrievePinListenerDispatcher(ECLCardReaderRetrievePinListener cardReaderRetrievePinListener,
			ECLDispatcher dispatcher) {
		super(cardReaderRetrievePinListener, dispatcher);
	}

}
