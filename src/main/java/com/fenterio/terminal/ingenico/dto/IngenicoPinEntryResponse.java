/*
 * Holds PIN data and its KSN, both fixed at construction. The public no-argument constructor
 * leaves both null, and subclasses supply values through the protected constructor.
 */
package com.fenterio.terminal.ingenico.dto;

/**
 * Concrete PIN entry responses subclass it.
 */
public abstract class IngenicoPinEntryResponse implements com.fenterio.terminal.ingenico.Response
{

    private final String pinData;
    private final String ksn;

    public IngenicoPinEntryResponse()
    {
        this(null, null);
    }

    protected IngenicoPinEntryResponse(String pinData, String ksn)
    {
        this.pinData = pinData;
        this.ksn = ksn;
    }

    /** The encrypted PIN block. */
    public String getPinData()
    {
        return pinData;
    }

    public String getKsn()
    {
        return ksn;
    }

}
