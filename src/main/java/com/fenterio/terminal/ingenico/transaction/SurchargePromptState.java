package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.terminal.ingenico.dto.IngenicoCardEligibilityLookupOutcome;
import com.fenterio.terminal.ingenico.dto.IngenicoTransactionFlowProperties;

import java.util.Collections;
import java.util.List;

/**
 * Extra-charge handler that always yields exactly one surcharge prompt, built from the outcome and
 * the restart listener.
 */
public class SurchargePromptState extends ExtraChargePromptHandler {

  private final SurchargePrompt.RestartCardReadListener restartListener;

  protected SurchargePromptState(IngenicoTransactionFlowProperties ingenicoTransactionFlowProperties,
      SurchargePrompt.RestartCardReadListener restartListener) {
    super(ingenicoTransactionFlowProperties);
    this.restartListener = restartListener;
  }

  @Override
  protected List<AdditionalPrompt> createPrompts(IngenicoCardEligibilityLookupOutcome outcome) {
    // The returned list is immutable, so callers must copy it before adding prompts.
    return Collections.singletonList(new SurchargePrompt(outcome, restartListener));
  }
}
