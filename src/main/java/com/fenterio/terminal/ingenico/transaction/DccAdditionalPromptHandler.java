/*
 * Offers a DCC prompt when the card eligibility lookup says the card qualifies, records the
 * decision the prompt returns, and copies that decision into the authorization request.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.commerce.ECLDccDecision;
import com.fenterio.terminal.ingenico.IngenicoConfigurationHelper;
import com.fenterio.terminal.ingenico.dto.IngenicoCardEligibilityLookupOutcome;
import com.fenterio.terminal.ingenico.dto.IngenicoDccLookupOutcome;
import com.fenterio.terminal.ingenico.dto.IngenicoTransactionFlowAuthorizationRequestBase;

import java.util.Collections;
import java.util.List;

public class DccAdditionalPromptHandler implements AdditionalPromptHandler {
	
	private ECLDccDecision dccDecision;
	private final DefaultTransactionFlow transactionFlow;
	private final IngenicoConfigurationHelper configurationHelper;
	private final String terminalKey;
	
	public DccAdditionalPromptHandler(DefaultTransactionFlow transactionFlow, IngenicoConfigurationHelper configurationHelper, String terminalKey) {
		this.transactionFlow = transactionFlow;
		this.configurationHelper = configurationHelper;
		this.terminalKey = terminalKey;
	}

	@Override
	public List<AdditionalPrompt> provideLookupOutcomeAndCreatePrompts(IngenicoCardEligibilityLookupOutcome lookupOutcome) {
		IngenicoDccLookupOutcome dccOutcome = lookupOutcome.getDccLookupOutcome();
		// A missing DCC outcome is treated like an ineligible card, and no prompts are returned.
		if (dccOutcome != null && dccOutcome.isDccEligible()) {
			// remember the cardholder's decision for the authorization request
			return Collections.singletonList(new DccPrompt(lookupOutcome, decision -> dccDecision = decision));
		} else {
			return Collections.emptyList();
		}
	}
	
	@Override
	public void updateAuthorizationRequest(IngenicoTransactionFlowAuthorizationRequestBase request) {
		// Until the prompt's callback has stored a decision, the request keeps whatever DCC
		// decision it already had, so the prompt must be answered before this call for the choice
		// to take effect.
		if (dccDecision != null) {
			request.setDccDecision(dccDecision);
		}
	}
}
