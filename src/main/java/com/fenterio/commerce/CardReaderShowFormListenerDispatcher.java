/*
 * Binds the generic operation dispatcher to the show-form listener, whose completion result is an
 * ECLCardReaderInterface.Form value.
 */
package com.fenterio.commerce;

class CardReaderShowFormListenerDispatcher
		extends CardReaderOperationListenerDispatcher<ECLCardReaderShowFormListener, ECLCardReaderInterface.Form> {

	CardReaderShowFormListenerDispatcher(final ECLCardReaderShowFormListener listener,
			final ECLDispatcher dispatcher) {
		super(listener, dispatcher);
	}

}
