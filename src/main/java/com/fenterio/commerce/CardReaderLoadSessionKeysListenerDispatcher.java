/*
 * Binds the generic operation dispatcher to the session-keys listener with a String completion
 * result, and adds nothing of its own.
 */
package com.fenterio.commerce;

class CardReaderLoadSessionKeysListenerDispatcher
		extends CardReaderOperationListenerDispatcher<ECLCardReaderLoadSessionKeysListener, String> {

	CardReaderLoadSessionKeysListenerDispatcher(ECLCardReaderLoadSessionKeysListener listener,
			ECLDispatcher dispatcher) {
		super(listener, dispatcher);
	}
}
