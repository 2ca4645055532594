/*
 * Binds the generic operation dispatcher to the signature listener, so completion delivers
 * ECLSignatureData through the dispatcher.
 */
package com.fenterio.commerce;

class CardReaderRetrieveSignatureListenerDispatcher
		extends CardReaderOperationListenerDispatcher<ECLCardReaderRetrieveSignatureListener, ECLSignatureData> {

	CardReaderRetrieveSignatureListenerDispatcher(final ECLCardReaderRetrieveSignatureListener listener,
			final ECLDispatcher dispatcher) {
		super(listener, dispatcher);
	}

}
