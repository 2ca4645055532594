/*
 * Wraps a cancel-retrieve-card-data listener so its success and failure callbacks are posted to
 * the dispatcher rather than invoked inside the incoming call.
 */
package com.fenterio.commerce;

class CardReaderCancelRetrieveCardDataListenerDispatcher implements ECLCardReaderCancelRetrieveCardDataListener {
	ECLDispatcher dispatcher;
	ECLCardReaderCancelRetrieveCardDataListener listener;

	CardReaderCancelRetrieveCardDataListenerDispatcher(
			ECLCardReaderCancelRetrieveCardDataListener cardReaderRetrieveCardDataListener, ECLDispatcher dispatcher) {
		this.dispatcher = dispatcher;
		this.listener = cardReaderRetrieveCardDataListener;
	}

	@Override
	public void cardReaderCancelRetrieveCardDataDidSucceed(ECLCardReaderInterface reader) {
		// The reader, and the error below, are captured when the event arrives and reach the
		// listener only when the dispatcher runs the task.
		dispatcher.postRunnable(() -> listener.cardReaderCancelRetrieveCardDataDidSucceed(reader));
	}

	@Override
	public void cardReaderCancelRetrieveCardDataDidFail(ECLCardReaderInterface reader, ECCError error) {
		dispatcher.postRunnable(() -> listener.cardReaderCancelRetrieveCardDataDidFail(reader, error));
	}
}
