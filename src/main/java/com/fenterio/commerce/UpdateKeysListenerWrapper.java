package com.fenterio.commerce;

/**
 *
 * This is a listener-wrapper that will dispatch calls through the given {@link ECLDispatcher}.
 * It handles the {@link com.fenterio.commerce.ECLCardReaderUpdateKeysListener}.
 *
 */
class UpdateKeysListenerWrapper extends CardReaderOperationListenerDispatcher<ECLCardReaderUpdateKeysListener, ECLCardReaderKeysResult> implements ECLCardReaderUpdateKeysListener {

	UpdateKeysListenerWrapper(ECLCardReaderUpdateKeysListener listener, ECLDispatcher dispatcher) {
		super(listener, dispatcher);
	}

	@Override
	public void updateKeysPercentComplete(final int percentComplete, final ECLCardReaderUpdateOperation updateOperation) {
		// With a null listener, progress updates are dropped before anything is queued.
		// percentComplete is captured by value, so each posted runnable keeps its own percentage.
		if (listener != null) {
			dispatcher.postRunnable(() -> listener.updateKeysPercentComplete(percentComplete, updateOperation));
		}
	}
}
