/*
 * Models the step where the flow waits on an EMV authorization response. It accepts any response
 * and keeps timeout and card-presence checks on. It hands control back through its listener.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.terminal.ingenico.dto.IngenicoEmvAuthorizationResponse;

public class EmvTransactionWaitingForResponseState extends BaseTransactionFlowState {

	private final Listener listener;

	public EmvTransactionWaitingForResponseState(CardDataProcessingStrategy cardDataProcessor, Listener listener) {
		this.listener = listener;
	}

	@Override
	public TransactionFlowState getState() {
		return TransactionFlowState.EMV_TXN_AUTH_WAITING_RESPONSE;
	}

	/** The flow goes on without the host's response. */
	@Override
	public boolean canProceed(DefaultTransactionFlow flow) {
		// The listener is notified before true is returned. With the flow's listener, that means
		// gotoNextState has already run by the time the caller sees the result.
		listener.onStateFinished();
		return true;
	}

	@Override
	public boolean acceptsEmvAuthResponse(IngenicoEmvAuthorizationResponse response) {
		return true;
	}

	@Override
	public boolean expectsAuthResponse() {
		return true;
	}

	@Override
	public void execute() {
	}

	@Override
	public boolean isTimeoutEnabled() {
		return true;
	}

	@Override
	public boolean isCardRequired() {
		return true;
	}

	public interface Listener {
		void onStateFinished();
	}
}
