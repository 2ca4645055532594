package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLExtraChargeType;
import com.fenterio.commerce.datatype.ECLMoney;

/**
 * Outcome of an extra charge lookup for a fixed fee: the charge is an amount, not a percent.
 */
public class ECLExtraChargeLookupOutcomeFlatAmount extends ECLExtraChargeLookupOutcome {

    /**
     * Constructs the object using GenericBuilder
     *
     * @param builder ECLExtraChargeLookupOutcome Builder
     */
    public ECLExtraChargeLookupOutcomeFlatAmount(ECLExtraChargeLookupOutcome.Builder builder)
    {
        super(builder);
    }

    /**
     * Used for the empty outcome: the fixed fee is not allowed and the amounts are null.
     */
    public ECLExtraChargeLookupOutcomeFlatAmount()
    {
        super(ECLExtraChargeType.SERVICE_FEE_FIXED_AMOUNT);
    }

    @Override
    public ECLMoney getExtraChargeAmount() {
        return getExtraChargeAmountInternal();
    }

    @Override
    public Double getExtraChargePercent() {
        return null;
    }

    @Override
    protected String describeDetails() {
        ECLMoney amount = getExtraChargeAmountInternal();
        return amount == null ? null : "ExtraChargeAmount: " + amount.presentation();
    }
}
