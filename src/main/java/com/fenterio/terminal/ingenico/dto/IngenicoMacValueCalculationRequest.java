/*
 * Carries the bytes to MAC plus a flag saying whether they are already encoded. The key index and
 * session key start at -1 and null, and subclasses assign them through the protected fields.
 */
package com.fenterio.terminal.ingenico.dto;

import java.util.Arrays;

public class IngenicoMacValueCalculationRequest
{
    protected int macKeyIndex = -1;
    protected String sessionKey = null;
    protected final boolean dataPreEncoded;

    protected byte[] macData;

    public IngenicoMacValueCalculationRequest(byte[] macData, boolean dataPreEncoded)
    {
        this.macData = macData;
        this.dataPreEncoded = dataPreEncoded;
    }

    public int getMacKeyIndex()
    {
        return macKeyIndex;
    }

    public String getSessionKey()
    {
        return sessionKey;
    }

    public byte[] getMacData()
    {
        return macData;
    }

    /**
     * Overwrites the array in place with zeros. getMacData returns this same array, so any holder
     * of it sees zeros afterwards; call this only once the data is no longer needed.
     */
    public void cleanupMacDataInMemory()
    {
        if (macData != null)
        {
            Arrays.fill(macData, (byte) 0);
        }
    }

    public boolean isDataPreEncoded()
    {
        return dataPreEncoded;
    }
}
