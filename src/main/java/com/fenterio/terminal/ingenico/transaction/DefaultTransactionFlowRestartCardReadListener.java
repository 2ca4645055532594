/*
 * Connects the surcharge prompt's restart callback to the transaction flow. When the prompt asks
 * to read the card again, the flow restarts its card eligibility lookup with the given outcome.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.terminal.ingenico.dto.IngenicoCardEligibilityLookupOutcome;

public final class DefaultTransactionFlowRestartCardReadListener implements SurchargePrompt.RestartCardReadListener {
	private final DefaultTransactionFlow flow;

	public DefaultTransactionFlowRestartCardReadListener(DefaultTransactionFlow flow) {
		this.flow = flow;
	}

	@Override
	public void restartCardRead(IngenicoCardEligibilityLookupOutcome eligibilityOutcome) {
		flow.startCardEligibilityLookup(eligibilityOutcome);
	}
}
