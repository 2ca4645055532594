package com.fenterio.terminal.ingenico.dto;

/**
 * Has no state of its own; concrete PIN entry responses subclass it.
 */
public abstract class IngenicoPinEntryResponse
{

    public IngenicoPinEntryResponse()
    {

    }

}
