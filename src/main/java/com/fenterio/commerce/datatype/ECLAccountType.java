/*
 * Enumerates account types, including three placeholder values (UNSET, UNKNOWN, NO_MATCH) that
 * isKnownValue rejects. Names are mapped to constants through a map filled once in a static block.
 */
package com.fenterio.commerce.datatype;

import com.fenterio.commerce.datatype.annotation.SupportedSince;

import java.util.HashMap;
import java.util.Map;

@SupportedSince(Version="2.4.0")
public enum ECLAccountType {
    // Unset object value
    UNSET,

    // Unknown encountered from device
    UNKNOWN,

    // No defined match
    NO_MATCH,

    // Checking account type
    CHECKING,

    // Savings account type
    SAVINGS;

    private static final Map<String, ECLAccountType> accountTypesByName =
        new HashMap<String, ECLAccountType>();

    static {
        for (ECLAccountType accountType : ECLAccountType.values()) {
            accountTypesByName.put(accountType.name().toUpperCase(), accountType);
        }
    }

    public boolean isKnownValue() {
        return ECLAccountType.isKnownValue(this);
    }

    public static boolean isKnownValue(ECLAccountType op) {
        // Null also counts as not known, so this static form can take unchecked input.
        return ((op != null) && (op != UNSET) && (op != NO_MATCH) && (op != UNKNOWN));
    }

    /**
     * Name lookup ignores case, so "savings" and "Savings" both give SAVINGS. Null or any
     * unmatched text gives NO_MATCH, never null.
     */
    public static ECLAccountType lookupByName(String type) {
        ECLAccountType result = NO_MATCH;

        if (type != null) {
            if (accountTypesByName.containsKey(type.toUpperCase())) {
                result = accountTypesByName.get(type.toUpperCase());
            }
        }

        return result;
    }
}
