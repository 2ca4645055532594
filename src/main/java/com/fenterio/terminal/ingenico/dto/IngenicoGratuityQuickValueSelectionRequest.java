/*
 * Describes a gratuity prompt. The base amount and whether custom entry is allowed are fixed at
 * construction, while quick value choices are appended afterwards.
 */
package com.fenterio.terminal.ingenico.dto;

import com.fenterio.commerce.ECLGratuityQuickValue;
import com.fenterio.commerce.datatype.ECLMoney;

import java.util.ArrayList;
import java.util.List;

public class IngenicoGratuityQuickValueSelectionRequest
{
    private final List<ECLGratuityQuickValue> quickValueSelections = new ArrayList<>();
    private final ECLMoney baseAmount;
    private final boolean customEntryAllowed;

    public IngenicoGratuityQuickValueSelectionRequest(ECLMoney baseAmount, boolean customEntryAllowed)
    {
        this.baseAmount = baseAmount;
        this.customEntryAllowed = customEntryAllowed;
    }

    public ECLMoney getBaseAmount()
    {
        return this.baseAmount;
    }

    /**
     * Appends in the given order after any earlier selections; duplicates are kept, and a null
     * list throws NullPointerException.
     */
    public void addQuickValueSelections(List<ECLGratuityQuickValue> selections)
    {
        this.quickValueSelections.addAll(selections);
    }

    /**
     * Returns the live list, so changes made by the caller alter this request.
     */
    public List<ECLGratuityQuickValue> getQuickValueSelections()
    {
        return this.quickValueSelections;
    }

    public boolean isCustomEntryAllowed()
    {
        return this.customEntryAllowed;
    }
}
