/*
 * Generic base for single-operation listener dispatchers. It forwards the completion result of
 * type R, errors and progress to a wrapped listener by posting each call to the dispatcher, and
 * most subclasses only fix T and R.
 */
package com.fenterio.commerce;

class CardReaderOperationListenerDispatcher<T extends ECLCardReaderOperationListener<R>, R>
		implements ECLCardReaderOperationListener<R> {

	protected ECLDispatcher dispatcher;
	/**
	 * May be null, in which case each callback drops its event.
	 */
	protected T listener;

	CardReaderOperationListenerDispatcher(T listener, ECLDispatcher dispatcher) {
		this.dispatcher = dispatcher;
		this.listener = listener;
	}

	/**
	 * The public operation listeners have no start callback; they learn of the start only through
	 * the operation's start progress, where it has one.
	 */
	void deviceOperationStarted(ECLCardReaderInterface cardReader) {
	}

	@Override
	public void deviceOperationCompleted(ECLCardReaderInterface cardReader, R result) {
		if (listener != null) {
			// The null check runs before posting, so a null listener costs no dispatcher task.
			dispatcher.postRunnable(() -> listener.deviceOperationCompleted(cardReader, result));
		}
	}

	@Override
	public void deviceOperationError(ECLCardReaderInterface cardReader, ECCError error) {
		if (listener != null) {
			dispatcher.postRunnable(() -> listener.deviceOperationError(cardReader, error));
		}
	}

	@Override
	public void deviceOperationProgress(ECLCardReaderInterface cardReader, ECLTransactionProgress transactionProgress) {
		if (listener != null) {
			dispatcher.postRunnable(() -> listener.deviceOperationProgress(cardReader, transactionProgress));
		}
	}
}
