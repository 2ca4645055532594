/*
 * Contract for extra prompts: one method updates an authorization request, and the other turns a
 * card eligibility lookup outcome into the prompts to show.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.terminal.ingenico.dto.IngenicoCardEligibilityLookupOutcome;
import com.fenterio.terminal.ingenico.dto.IngenicoTransactionFlowAuthorizationRequestBase;

import java.util.List;

public interface AdditionalPromptHandler
{
    void updateAuthorizationRequest(IngenicoTransactionFlowAuthorizationRequestBase baseFlowRequest);
    List<AdditionalPrompt> provideLookupOutcomeAndCreatePrompts(IngenicoCardEligibilityLookupOutcome cardEligibilityLookupOutcome);
}
