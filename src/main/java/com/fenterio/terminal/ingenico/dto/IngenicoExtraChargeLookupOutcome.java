/*
 * Holds the extra charge offer from the gateway's card lookup in public final fields. Each field
 * is set once by the constructor from its arguments, with no checks. Every field except
 * allowExtraCharge is a reference and may therefore be null.
 */
package com.fenterio.terminal.ingenico.dto;

import com.fenterio.commerce.ECLCommerceAttributeName;
import com.fenterio.commerce.datatype.ECLExtraChargeType;
import com.fenterio.commerce.datatype.ECLMoney;

import java.util.Map;

/**
 * The extra charge (surcharge or service fee) the gateway's lookup offers for the card, as the
 * reader's prompts show it.
 */
public class IngenicoExtraChargeLookupOutcome {
    public final ECLExtraChargeType extraChargeLookupType;
    public final boolean allowExtraCharge;
    /**
     * A boxed Double, so unlike allowExtraCharge it can be null.
     */
    public final Double extraChargePercent;
    public final ECLMoney extraChargeAmount;
    public final ECLMoney totalAmount;
    public final Map<ECLCommerceAttributeName, String> customAttributes;

    public IngenicoExtraChargeLookupOutcome(ECLExtraChargeType extraChargeLookupType, boolean allowExtraCharge,
                                            Double extraChargePercent, ECLMoney extraChargeAmount, ECLMoney totalAmount,
                                            Map<ECLCommerceAttributeName, String> customAttributes) {
        this.extraChargeLookupType = extraChargeLookupType;
        this.allowExtraCharge = allowExtraCharge;
        this.extraChargePercent = extraChargePercent;
        this.extraChargeAmount = extraChargeAmount;
        this.totalAmount = totalAmount;
        // The map is stored as passed, so changes the caller makes to it later show through this
        // field.
        this.customAttributes = customAttributes;
    }
}
