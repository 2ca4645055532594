package com.fenterio.commerce;

/**
 *
 * This is a listener-wrapper that will dispatch calls through the given {@link ECLDispatcher}.
 * It handles the {@link com.fenterio.commerce.ECLCardReaderSetVolumeListener}.
 *
 */
class VolumeListenerWrapper extends CardReaderOperationListenerDispatcher<ECLCardReaderSetVolumeListener, ECLTransactionProgress> {

	/**
	 * Only a constructor. The listener and dispatcher pass unchanged to the superclass, typed with
	 * ECLTransactionProgress.
	 */
	VolumeListenerWrapper(ECLCardReaderSetVolumeListener listener, ECLDispatcher dispatcher) {
		super(listener, dispatcher);
	}
}
