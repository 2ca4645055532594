package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.transaction.AdditionalPrompt;

import java.util.List;

/**
 * Callbacks of the state that applies the card eligibility lookup outcome.
 */
public interface TransactionFlowCardEligibilityLookupOutcomeListener extends TransactionFlowListener {

    void onAdditionalPromptsNeeded(List<AdditionalPrompt> additionalPrompts);
}
