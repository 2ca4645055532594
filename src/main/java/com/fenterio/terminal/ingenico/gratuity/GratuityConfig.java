/*
 * Holds the base amount, the quick values and an enabled flag for one run of the gratuity flow,
 * which reads them when it starts the quick value selection.
 */
package com.fenterio.terminal.ingenico.gratuity;

import com.fenterio.commerce.ECLGratuityQuickValue;
import com.fenterio.commerce.datatype.ECLMoney;

import java.util.ArrayList;
import java.util.List;

/**
 * Configuration for the gratuity flow.
 */
public class GratuityConfig {

    private final ECLMoney amount;
    /**
     * Package-visible and returned as is by getQuickValues, so callers see and can change this
     * very list.
     */
    final List<ECLGratuityQuickValue> quickValues = new ArrayList<>();
    private boolean enabled = false;

    public GratuityConfig(ECLMoney amount) {
        this.amount = amount;
    }


    public ECLMoney getAmount() {
        return amount;
    }


    /**
     * Copies the given values into the kept list; null just leaves it empty.
     */
    public void setQuickValues(List<ECLGratuityQuickValue> quickValues) {
        this.quickValues.clear();
        if (null != quickValues) {
            this.quickValues.addAll(quickValues);
        }
    }


    public List<ECLGratuityQuickValue> getQuickValues() {
        return quickValues;
    }


    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }


    public boolean isEnabled() {
        return enabled;
    }
}
