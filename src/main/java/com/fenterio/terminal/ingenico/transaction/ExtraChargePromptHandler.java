/*
 * Turns a card eligibility lookup into extra charge prompts. When the lookup allows a positive
 * extra charge, the charge details and the AVS ZIP known at that moment are kept as extra charge
 * info. Subclasses then build the prompts, and the kept info is later copied into the
 * authorization request.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.commerce.ECLExtraChargeLookupOutcome;
import com.fenterio.commerce.datatype.ECLExtraChargeInfo;
import com.fenterio.terminal.ingenico.dto.IngenicoCardEligibilityLookupOutcome;
import com.fenterio.terminal.ingenico.dto.IngenicoExtraChargeLookupOutcome;
import com.fenterio.terminal.ingenico.dto.IngenicoTransactionFlowAuthorizationRequestBase;
import com.fenterio.terminal.ingenico.dto.IngenicoTransactionFlowProperties;

import java.util.Collections;
import java.util.List;

public abstract class ExtraChargePromptHandler implements AdditionalPromptHandler {

    protected final IngenicoTransactionFlowProperties properties;
    /**
     * Null until a lookup with an allowed, positive charge arrives. It is set before createPrompts
     * runs, so subclasses can read it there.
     */
    protected ECLExtraChargeInfo extraChargeInfo;

    protected ExtraChargePromptHandler(IngenicoTransactionFlowProperties properties) {
        this.properties = properties;
    }

    @Override
    public List<AdditionalPrompt> provideLookupOutcomeAndCreatePrompts(IngenicoCardEligibilityLookupOutcome lookupOutcome) {
        IngenicoExtraChargeLookupOutcome extraChargeData = lookupOutcome.getExtraChargeLookupOutcome();
        // All three must hold: the data is present, the charge is allowed and the amount is above
        // zero. An allowed charge with amount 0, for example, yields an empty prompt list and
        // leaves the info untouched.
        if (extraChargeData != null && extraChargeData.allowExtraCharge && extraChargeData.extraChargeAmount.getAmount() > 0) {
            ECLExtraChargeLookupOutcome extraChargeLookupOutcome = new ECLExtraChargeLookupOutcome.Builder()
                    .extraChargeType(extraChargeData.extraChargeLookupType)
                    .customAttributes(extraChargeData.customAttributes)
                    .allowExtraCharge(extraChargeData.allowExtraCharge)
                    .extraChargeAmount(extraChargeData.extraChargeAmount)
                    .extraChargePercent(extraChargeData.extraChargePercent)
                    .totalAmount(extraChargeData.totalAmount)
                    .build();
            extraChargeInfo = new ECLExtraChargeInfo(extraChargeLookupOutcome, properties.getAvsZip());
            return createPrompts(lookupOutcome);
        } else {
            return Collections.emptyList();
        }
    }

    @Override
    public void updateAuthorizationRequest(IngenicoTransactionFlowAuthorizationRequestBase authRequest) {
        // Without stored info the request is left unchanged.
        if (extraChargeInfo != null) {
            authRequest.setExtraChargeInfo(extraChargeInfo);
        }
    }

    protected abstract List<AdditionalPrompt> createPrompts(IngenicoCardEligibilityLookupOutcome lookupOutcome);
}
