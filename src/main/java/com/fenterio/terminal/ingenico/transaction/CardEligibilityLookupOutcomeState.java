package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.terminal.ingenico.dto.IngenicoCardEligibilityLookupOutcome;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowCardEligibilityLookupOutcomeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the additional prompts that the handlers create for the card eligibility lookup outcome.
 */
public class CardEligibilityLookupOutcomeState extends BaseTransactionFlowState {

    private IngenicoCardEligibilityLookupOutcome outcome;
    private List<AdditionalPromptHandler> handlers;
    private TransactionFlowCardEligibilityLookupOutcomeListener listener;

    @Override
    public TransactionFlowState getState() {
        return TransactionFlowState.CARD_ELIGIBILITY_LOOKUP_OUTCOME;
    }

    /**
     * Call this before execute(). The handler list is used as given, and an empty list leads
     * straight to onStateFinished().
     */
    void init(IngenicoCardEligibilityLookupOutcome outcome, List<AdditionalPromptHandler> additionalPromptHandlers,
        TransactionFlowCardEligibilityLookupOutcomeListener listener) {
        this.outcome = outcome;
        this.handlers = additionalPromptHandlers;
        this.listener = listener;
    }

    @Override
    public void execute() {
        collectPrompts();
    }

    private void collectPrompts() {
        // collect prompts from handlers
        List<AdditionalPrompt> prompts = new ArrayList<>();
        // Every handler gets the same outcome, and prompts keep handler order.
        for (AdditionalPromptHandler handler : handlers) {
            prompts.addAll(handler.provideLookupOutcomeAndCreatePrompts(outcome));
        }

        // if there are prompts, notify the listener, otherwise finish this state
        if (!prompts.isEmpty()) {
            listener.onAdditionalPromptsNeeded(prompts);
        } else {
            listener.onStateFinished();
        }
    }

}
