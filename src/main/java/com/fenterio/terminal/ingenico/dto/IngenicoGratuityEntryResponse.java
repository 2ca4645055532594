package com.fenterio.terminal.ingenico.dto;

/**
 * Has no state of its own; concrete gratuity entry responses subclass it.
 */
public abstract class IngenicoGratuityEntryResponse
{
    public IngenicoGratuityEntryResponse()
    {

    }
}
