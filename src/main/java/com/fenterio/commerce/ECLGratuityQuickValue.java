package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;

/**
 * A quick tip value can be an amount or a percentage that is shown as a pre-defined option on the tip screen.
 *
 */
public class ECLGratuityQuickValue {
    /**
     * Type of value for the quick tip.
     */
    public enum ECLGratuityQuickValueType { MONETARY_AMOUNT, PERCENTAGE }

    @JsonProperty("valueType")
    private ECLGratuityQuickValueType valueType = null;

    @JsonProperty("valueAsAmount")
    private ECLMoney valueAsAmount = null;

    @JsonProperty("valueAsPercentage")
    private BigDecimal valueAsPercentage = null;

    /**
     * Leaves the type and both values null, and Jackson can use this constructor. Each other
     * constructor sets exactly one value and its matching type.
     */
    public ECLGratuityQuickValue() {
    }

    public ECLGratuityQuickValue(ECLMoney value) {
        this.valueType = ECLGratuityQuickValueType.MONETARY_AMOUNT;
        this.valueAsAmount = value;
    }

    public ECLGratuityQuickValue(BigDecimal value) {
        this.valueType = ECLGratuityQuickValueType.PERCENTAGE;
        this.valueAsPercentage = value;
    }

    @JsonIgnore
    public ECLGratuityQuickValueType getValueType() {
        return valueType;
    }

    @JsonIgnore
    public Object getValue() {
        // A percentage wins when set. Callers cast by getValueType: BigDecimal for PERCENTAGE,
        // ECLMoney for MONETARY_AMOUNT.
        if (valueAsPercentage != null) {
            return valueAsPercentage;
        }

        return valueAsAmount;
    }
}
