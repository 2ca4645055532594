package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;
import com.fenterio.commerce.datatype.annotation.SupportedSince;

/** The method that was used to verify the cardholder's identity
 *
 * @since 3.0.0
 */
@SupportedSince(Version = "3.0.0")
public enum ECLCardholderVerificationMethod
{
    /** Default return value. */
    UNKNOWN,

    /** The cardholder identity failed. */
    FAILED,

    /** The cardholder identity should be verified by PIN entry. */
    PIN,

    /** The cardholder identity should be verified by signature. */
    SIGNATURE,

    /** The cardholder identity should be verified by PIN and then by signature. */
    PIN_AND_SIGNATURE,

    /** The cardholder identity should not be verified. */
    NO_CVM_REQUIRED,

    /** The cardholder identity should not be verified because no verification method was performed. */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.5.0")
    NO_CVM_PERFORMED
}
