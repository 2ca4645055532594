package com.fenterio.commerce;

/**
 *
 * This is a listener-wrapper that will dispatch calls through the given {@link ECLDispatcher}.
 * It handles the {@link com.fenterio.commerce.ECLCardReaderValidateMacValueListener}.
 *
 */
class MacValidationListenerWrapper extends CardReaderOperationListenerDispatcher<ECLCardReaderValidateMacValueListener, Boolean> {

	/**
	 * Only a constructor. The superclass is typed with Boolean as its second type argument for MAC
	 * validation.
	 */
	MacValidationListenerWrapper(ECLCardReaderValidateMacValueListener listener, ECLDispatcher dispatcher) {
		super(listener, dispatcher);
	}
}
