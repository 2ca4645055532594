package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;

/**
 * Indicates possible capabilities for performing cardholder verification
 * @since 6.5.0 (Added)
 */

@CsdkApiChange(type = ECLApiChangeType.Add, version = "6.5.0")
public enum ECLCardholderVerificationCapability
{
    /** The card indicates CVM capabilities of enciphered PIN verified online */
    PIN_ENCIPHERED_ONLINE,

    /** The card indicates CVM capabilities of enciphered PIN verification performed by the ICC */
    PIN_ENCIPHERED_OFFLINE,

    /** The card indicates CVM capabilities of plain text PIN verification performed by the ICC */
    PIN_PLAINTEXT_OFFLINE,

    /** The card indicates CVM capabilities of signature verification performed by the terminal */
    SIGNATURE,

    /** The card indicates CVM capabilities that no CVM is required */
    NO_CVM;
}
