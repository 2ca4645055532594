/*
 * Extra charge outcome for percentage-based types: getExtraChargePercent returns the stored
 * percent, and the amount is returned only when the extraChargeAmountRequired flag is set.
 * Builder.build creates it either from a full builder or from just the type and that flag.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLExtraChargeType;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fasterxml.jackson.annotation.JsonProperty;

public class ECLExtraChargeLookupOutcomePercentage extends ECLExtraChargeLookupOutcome {

    @JsonProperty(value = "extraChargeAmountRequired")
    private boolean extraChargeAmountRequired;

    /**
     * Constructs the object using GenericBuilder
     *
     * @param builder ECLExtraChargeLookupOutcome Builder
     */
    public ECLExtraChargeLookupOutcomePercentage(ECLExtraChargeLookupOutcome.Builder builder)
    {
        super(builder);
        this.extraChargeAmountRequired = builder.extraChargeAmountRequired;
    }

    public ECLExtraChargeLookupOutcomePercentage(
            ECLExtraChargeType extraChargeType,
            boolean extraChargeAmountRequired)
    {
        super(extraChargeType);
        this.extraChargeAmountRequired = extraChargeAmountRequired;
    }

    @Override
    public ECLMoney getExtraChargeAmount() {
        // With the flag false this returns null even if the builder stored an amount;
        // getExtraChargeAmountInternal still returns that stored amount.
        return extraChargeAmountRequired ? getExtraChargeAmountInternal() : null;
    }

    @Override
    public Double getExtraChargePercent() {
        return extraChargePercent;
    }

    @Override
    protected String describeDetails() {
        return "ExtraChargePercent: " + extraChargePercent;
    }
}
