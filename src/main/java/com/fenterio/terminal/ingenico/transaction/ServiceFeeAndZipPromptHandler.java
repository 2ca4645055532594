/*
 * Builds the prompt list after the parent has stored the extra charge info, so the ZIP check reads
 * the AVS ZIP known at lookup time.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.terminal.ingenico.dto.IngenicoCardEligibilityLookupOutcome;
import com.fenterio.terminal.ingenico.dto.IngenicoTransactionFlowProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates the service fee prompt followed by the ZIP code prompt when no AVS ZIP is known yet.
 */
public class ServiceFeeAndZipPromptHandler extends ExtraChargePromptHandler {

    ServiceFeeAndZipPromptHandler(IngenicoTransactionFlowProperties properties) {
        super(properties);
    }

    @Override
    protected List<AdditionalPrompt> createPrompts(IngenicoCardEligibilityLookupOutcome lookupOutcome) {
        List<AdditionalPrompt> result = new ArrayList<>();
        result.add(new ServiceFeeAdditionalPrompt(lookupOutcome));
        // A null or empty ZIP adds the ZIP prompt after the service fee prompt; a known ZIP leaves
        // only the fee prompt.
        if (ECLStringUtil.isNullOrEmpty(extraChargeInfo.getAvsZip(), true)) {
            result.add(new ZipCodePrompt(new ServiceFeeZipResultHandler(this)));
        }
        return result;
    }
}
