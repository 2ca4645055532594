/*
 * Turns a PIN length code string into a capability value. A static block fills a code-to-value map
 * from values() once, when the class loads, and getPinLengthCapability trims its input and looks
 * it up there, falling back to UNKNOWN when nothing matches.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;

import java.util.HashMap;
import java.util.Map;

@CsdkApiChange(type = ECLApiChangeType.Add, version = "6.5.0")
public enum ECLCardReaderPinLengthCapability
{
    UNKNOWN("-2"),
    NONE("-1"),
    FOUR("4"),
    FIVE("5"),
    SIX("6"),
    SEVEN("7"),
    EIGHT("8"),
    NINE("9"),
    TEN("10"),
    ELEVEN("11"),
    TWELVE("12"),
    ;

    private final static Map<String, ECLCardReaderPinLengthCapability> codeToCapability = new HashMap<>();

    static
    {
        ECLCardReaderPinLengthCapability[] capabilityValues = values();
        for (ECLCardReaderPinLengthCapability capabilityValue : capabilityValues)
        {
            // Every constant has a distinct code, so no entry overwrites another and each code
            // maps back to exactly one constant.
            codeToCapability.put(capabilityValue.code, capabilityValue);
        }
    }

    private final String code;

    ECLCardReaderPinLengthCapability(String code)
    {
        this.code = code;
    }

    public static ECLCardReaderPinLengthCapability getPinLengthCapability(String pinLengthCsv)
    {
        if (ECLStringUtil.isNullOrEmpty(pinLengthCsv, true))
        {
            return UNKNOWN;
        }

        // Only one whole code matches after trimming: " 6 " gives SIX, while "4,6" is not split
        // and, like "13", gives UNKNOWN.
        return codeToCapability.containsKey(pinLengthCsv.trim()) ? codeToCapability.get(pinLengthCsv.trim()) : UNKNOWN;
    }
}
