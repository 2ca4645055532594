/*
 * Lists the PAN token types and parses names case-insensitively.
 */
package com.fenterio.commerce.datatype;

import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;

@CsdkApiChange(type = ECLApiChangeType.Add, version = "6.8.0")
public enum ECLPanTokenType
{
    PAN;

    public static ECLPanTokenType getPanTokenTypeFromString(String value) {
        try {
            return ECLPanTokenType.valueOf(value.toUpperCase());
        }
        catch (Exception e) {
            // Null input and unmatched names both return null instead of throwing.
            return null;
        }
    }
}
