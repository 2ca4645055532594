/*
 * Passes the waiting-for-response state's finish signal on to the transaction flow, which then
 * moves to its next state.
 */
package com.fenterio.terminal.ingenico.transaction;

public final class DefaultTransactionFlowWaitingForResponseListener implements EmvTransactionWaitingForResponseState.Listener {
	private final DefaultTransactionFlow flow;

	public DefaultTransactionFlowWaitingForResponseListener(DefaultTransactionFlow flow) {
		this.flow = flow;
	}

	@Override
	public void onStateFinished() {
		flow.gotoNextState();
	}

}
