package com.fenterio.terminal.ingenico.transaction;

/**
 * Binds a SurchargePrompt restart-card-read callback to one DefaultTransactionFlow, fixed at
 * construction.
 */
public final class DefaultTransactionFlowRestartCardReadListener implements SurchargePrompt.RestartCardReadListener {
	private final DefaultTransactionFlow flow;

	public DefaultTransactionFlowRestartCardReadListener(DefaultTransactionFlow flow) {
		this.flow = flow;
	}
}
