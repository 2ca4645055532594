package com.fenterio.commerce;

/**
 *
 * This is a listener-wrapper that will dispatch calls through the given {@link ECLDispatcher}.
 * It handles the {@link com.fenterio.commerce.ECLCardReaderSetTimeZoneOffsetFromUTCListener}.
 *
 */
class TimeZoneOffsetListenerWrapper extends CardReaderOperationListenerDispatcher<ECLCardReaderSetTimeZoneOffsetFromUTCListener, ECLTransactionProgress> {

	/**
	 * Adds only a constructor. Dispatching comes from the superclass, with ECLTransactionProgress
	 * as its second type argument.
	 */
	TimeZoneOffsetListenerWrapper(ECLCardReaderSetTimeZoneOffsetFromUTCListener listener, ECLDispatcher dispatcher) {
		super(listener, dispatcher);
	}
}
