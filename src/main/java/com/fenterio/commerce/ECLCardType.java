package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.SupportedSince;

/**
 * Card type.
 *
 * Enumerates the ECL card types.
 */
@SupportedSince(Version = "2.4.0")
public enum ECLCardType
{
    /** Card type is unknown */
    UNKNOWN,

    /** Refer to CCE_DU classification information for credit card */
    CREDIT,

    /** Refer to CCE_DU classification information for debit card */
    DEBIT,

    /** Refer to CCE_DU classification information for EBT food stamp */
    EBT_FOOD_STAMP,

    /** Refer to CCE_DU classification information for EBT cash benefit */
    EBT_CASH_BENEFIT;

    /**
     * Both null and UNKNOWN count as unknown. Every other constant counts as known, so a newly
     * added constant is treated as known by default.
     */
    public static boolean isKnownCardType(ECLCardType cardType)
    {
        return (cardType != null) && (cardType != UNKNOWN);
    }
}
