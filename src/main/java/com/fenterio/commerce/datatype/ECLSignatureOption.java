/*
 * Lists signature options and parses names case-insensitively, returning null on failure.
 */
package com.fenterio.commerce.datatype;

public enum ECLSignatureOption {
	UNSET,
	DISABLED,
	OPTIONAL,
	ENABLED_MSR_ONLY,
	ENABLED_ALL;

    public static ECLSignatureOption getSignatureOptionFromString(String value) {
        try {
            return ECLSignatureOption.valueOf(value.toUpperCase());
        }
        catch (Exception e) {
            return null;
        }
    }

    public static boolean isUnset(ECLSignatureOption signatureOption) {
	    // A null option counts as UNSET, so callers need no separate null check.
	    return signatureOption == null || signatureOption == UNSET;
    }

}
