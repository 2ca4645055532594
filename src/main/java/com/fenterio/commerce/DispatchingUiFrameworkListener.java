/*
 * Moves UI framework callbacks onto a dispatcher. Each override posts a runnable that later calls
 * the same method on the delegate with the same arguments, and it returns before the delegate
 * runs.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.cardreader.CardReadStatus;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.ui.ECLCardReadPromptPayload;
import com.fenterio.commerce.ui.ECLUiFrameworkListener;

class DispatchingUiFrameworkListener implements ECLUiFrameworkListener {
	ECLDispatcher dispatcher;
	ECLUiFrameworkListener delegate;

	DispatchingUiFrameworkListener(ECLUiFrameworkListener listener, ECLDispatcher dispatcher) {
		this.dispatcher = dispatcher;
		this.delegate = listener;
	}

	/**
	 * The operation listener is passed through, so the delegate can still reply to the prompt
	 * after the hop onto the dispatcher.
	 */
	@Override
	public void transactionCardReadPrompted(final ECLCardReadPromptPayload cardReadPromptPayload, final ECLLanguageInformation languageInformation, final ECLGeneralOperationListener listener) {
		dispatcher.postRunnable(() -> delegate.transactionCardReadPrompted(cardReadPromptPayload, languageInformation, listener));
	}

	@Override
	public void transactionEmvContactlessReadLedUpdate(final ECLLanguageInformation languageInformation, final int ledIndex, final boolean ledOn) {
		// ledIndex and ledOn are primitives copied into the lambda when it is posted, so each
		// runnable carries the values of its own call.
		dispatcher.postRunnable(() -> delegate.transactionEmvContactlessReadLedUpdate(languageInformation, ledIndex, ledOn));
	}

	@Override
	public void transactionEmvContactlessReadResultUpdate(final ECLLanguageInformation languageInformation, final EmvContactlessReadResult result) {
		dispatcher.postRunnable(() -> delegate.transactionEmvContactlessReadResultUpdate(languageInformation, result));
	}

	@Override
	public void transactionCardReadStatus(final CardReadStatus status) {
		dispatcher.postRunnable(() -> delegate.transactionCardReadStatus(status));
	}

	@Override
	public void transactionPinEntryPrompted(final ECLLanguageInformation languageInformation) {
		dispatcher.postRunnable(() -> delegate.transactionPinEntryPrompted(languageInformation));
	}

	/**
	 * remainingCount is likewise fixed at the moment of posting.
	 */
	@Override
	public void transactionPinEntryPromptUpdate(final ECLLanguageInformation languageInformation, final int remainingCount) {
		dispatcher.postRunnable(() -> delegate.transactionPinEntryPromptUpdate(languageInformation, remainingCount));
	}
}
