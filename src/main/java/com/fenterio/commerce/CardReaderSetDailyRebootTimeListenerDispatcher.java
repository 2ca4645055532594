/*
 * Binds the generic operation dispatcher to the daily-reboot-time listener, whose completion
 * result is a String.
 */
package com.fenterio.commerce;

class CardReaderSetDailyRebootTimeListenerDispatcher
		extends CardReaderOperationListenerDispatcher<ECLCardReaderSetDailyRebootTimeListener, String> {

	CardReaderSetDailyRebootTimeListenerDispatcher(ECLCardReaderSetDailyRebootTimeListener listener,
			ECLDispatcher dispatcher) {
		super(listener, dispatcher);
	}
}
