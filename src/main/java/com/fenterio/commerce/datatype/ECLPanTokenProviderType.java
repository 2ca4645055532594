/*
 * Lists the PAN token providers and parses names case-insensitively.
 */
package com.fenterio.commerce.datatype;

import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;

@CsdkApiChange(type = ECLApiChangeType.Add, version = "6.8.0")
public enum ECLPanTokenProviderType
{
    CONVERGE,
    FENTERIO_C2_V1;

    public static ECLPanTokenProviderType getPanTokenProviderTypeFromString(String value) {
        try {
            return ECLPanTokenProviderType.valueOf(value.toUpperCase());
        }
        catch (Exception e) {
            // A null value, whose toUpperCase throws, and an unmatched name both end here as null.
            return null;
        }
    }

}
