package com.fenterio.terminal.ingenico.dto;

import com.fenterio.commerce.datatype.ECLMoney;

/**
 * The gratuity entered on the reader; concrete gratuity entry responses subclass it.
 */
public abstract class IngenicoGratuityEntryResponse
{
    private ECLMoney gratuityAmount;

    public IngenicoGratuityEntryResponse()
    {

    }

    protected IngenicoGratuityEntryResponse(ECLMoney gratuityAmount)
    {
        this.gratuityAmount = gratuityAmount;
    }

    public ECLMoney getGratuityAmount()
    {
        return gratuityAmount;
    }
}
