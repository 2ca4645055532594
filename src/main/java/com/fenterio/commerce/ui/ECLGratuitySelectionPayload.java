/*
 * Carries a transaction amount, a list of gratuity quick values, and flags for including an
 * other-amount choice and for allowing language selection. Values are stored as passed, with no
 * checks or copying. The no-argument form leaves the references null and both flags false.
 */
package com.fenterio.commerce.ui;

import com.fenterio.commerce.ECLGratuityQuickValue;
import com.fenterio.commerce.datatype.ECLMoney;

import java.util.List;

public class ECLGratuitySelectionPayload {
    public final ECLMoney transactionAmount;
    public final List<ECLGratuityQuickValue> gratuityQuickValues;
    public final boolean includeOtherAmount;
    public final boolean allowLanguageSelection;

    public ECLGratuitySelectionPayload() {
        this.transactionAmount = null;
        this.gratuityQuickValues = null;
        this.includeOtherAmount = false;
        this.allowLanguageSelection = false;
    }

    public ECLGratuitySelectionPayload(ECLMoney transactionAmount, List<ECLGratuityQuickValue> gratuityQuickValues, boolean includeOtherAmount, boolean allowLanguageSelection) {
        this.transactionAmount = transactionAmount;
        this.gratuityQuickValues = gratuityQuickValues;
        this.includeOtherAmount = includeOtherAmount;
        this.allowLanguageSelection = allowLanguageSelection;
    }
}
