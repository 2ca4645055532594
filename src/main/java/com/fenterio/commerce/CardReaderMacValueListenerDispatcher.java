/*
 * Forwards the MAC-value calculation result, its error and its progress to a wrapped listener,
 * posting each call to the dispatcher. It implements the listener interface itself instead of
 * extending the generic operation dispatcher, so its callbacks keep their MAC-specific names.
 */
package com.fenterio.commerce;

class CardReaderMacValueListenerDispatcher implements ECLCardReaderCalculateMacValueListener {
	ECLDispatcher dispatcher;
	ECLCardReaderCalculateMacValueListener listener;

	CardReaderMacValueListenerDispatcher(ECLCardReaderCalculateMacValueListener listener, ECLDispatcher dispatcher) {
		this.dispatcher = dispatcher;
		this.listener = listener;
	}

	@Override
	public void cardReaderCalculatedMacValue(ECLCardReaderInterface cardReader, ECLMacValueData macValueData) {
		dispatcher.postRunnable(() -> listener.cardReaderCalculatedMacValue(cardReader, macValueData));
	}

	@Override
	public void cardReaderCalculateMacValueError(ECLCardReaderInterface cardReader, ECCError error) {
		dispatcher.postRunnable(() -> listener.cardReaderCalculateMacValueError(cardReader, error));
	}

	@Override
	public void cardReaderProgress(ECLCardReaderInterface cardReader, ECLTransactionProgress progress) {
		// Progress is posted the same way as the result and the error.
		dispatcher.postRunnable(() -> listener.cardReaderProgress(cardReader, progress));
	}
}
