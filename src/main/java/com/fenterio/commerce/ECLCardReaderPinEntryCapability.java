/*
 * Pairs each card reader PIN-entry capability with a string code read through getCode;
 * isKnownValue returns false for null, UNSET and UNKNOWN, and true for every other constant.
 */
package com.fenterio.commerce;

public enum ECLCardReaderPinEntryCapability
{
    UNSET("0"),
    /**
     * Shares code "0" with UNSET, so the code alone cannot tell these two apart.
     */
    UNKNOWN("0"),
    PIN_CAPABLE("1"),
    PIN_INCAPABLE("2"),
    PIN_CAPABLE_MPOS("3"),
    PIN_PAD_NOT_FUNCTIONAL("8")
    ;

    private final String code;

    ECLCardReaderPinEntryCapability(String code)
    {
        this.code = code;
    }

    public String getCode()
    {
        return code;
    }

    public static boolean isKnownValue(ECLCardReaderPinEntryCapability capability)
    {
        return (capability != null) &&
               (capability != UNKNOWN &&
                capability != UNSET);
    }
}
