package com.fenterio.terminal.roam.gratuity;

import com.fenterio.commerce.datatype.ECLMoney;

import java.math.BigDecimal;

public class GratuityQuickValue {

    public enum GratuityQuickValueType {
        MONETARY_AMOUNT,
        PERCENTAGE
    }

    /* **********************************************************
     * Class Members
     */
    public GratuityQuickValueType type = null;
    /**
     * Check type before casting value: PERCENTAGE holds a BigDecimal and MONETARY_AMOUNT an
     * ECLMoney, and both fields stay publicly reassignable.
     */
    public Object value = null;

    // one constructor per value type; the type records which kind of value is held

    public GratuityQuickValue(BigDecimal percentageValueIn) {
        this.type = GratuityQuickValueType.PERCENTAGE;
        value = percentageValueIn;
    }

    public GratuityQuickValue(ECLMoney monetaryValueIn) {
        this.type = GratuityQuickValueType.MONETARY_AMOUNT;
        value = monetaryValueIn;
    }

}
