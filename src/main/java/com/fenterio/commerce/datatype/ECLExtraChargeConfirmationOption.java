package com.fenterio.commerce.datatype;

import java.util.HashMap;
import java.util.Map;

public enum ECLExtraChargeConfirmationOption {
	
	/**
	 * Not set.
	 */
	UNSET,
	
	/**
	 * Unknown value.
	 */
	UNKNOWN,
	
	/**
	 * No match.
	 */
	NO_MATCH,
	
	/**
	 * Card/device specific value.
	 */
	CARD_READER,
	
	/**
	 * POS specific value.
	 */
	IN_POS	;

	/**
	 * Filled once by the static block below, which runs after all constants exist. Keys are
	 * upper-cased names.
	 */
	private static final Map<String, ECLExtraChargeConfirmationOption> nameLookup = new HashMap<>();
		
	static {
		ECLExtraChargeConfirmationOption[] options = ECLExtraChargeConfirmationOption.values();
		for(ECLExtraChargeConfirmationOption op: options) {
			nameLookup.put(op.name().toUpperCase(), op);
		}
	}

	/**
	 * Indicator of the extra charge confirmation option state. If the state of the value is not known, a false value will be returned.
     *
	 * @return A boolean to indicate whether given confirmation option is known or not.
	 */
	public boolean isKnownValue() {
		return isKnownValue(this);
	}

	/**
     * Indicator of the extra charge confirmation option state. If the state of the value is not known, a false value will be returned.
     *
     * @param confirmationOption Confirmation option
     *
     * @return A boolean to indicate whether given confirmation option is known or not.
	 */
    public static boolean isKnownValue(ECLExtraChargeConfirmationOption confirmationOption) {
		// NO_MATCH counts as unknown together with UNSET and UNKNOWN, so only CARD_READER and
		// IN_POS are known.
		if (confirmationOption != null &&
            confirmationOption != UNSET &&
            confirmationOption != NO_MATCH &&
            confirmationOption != UNKNOWN) {
			return true;
		}
		return false;
	}
	
	/**
	 * Look up the Extra charge confirmation option by its name (case-insensitive).
	 *
	 * @param optionName The name of the confirmation option to find.
	 *
	 * @return An ECLExtraChargeConfirmationOption that matches the @p optionName, or NO_MATCH.
	 */
	public static ECLExtraChargeConfirmationOption lookupByName(String optionName) {
		// NO_MATCH, not null or UNKNOWN, is the result for a null or unrecognised name. For
		// example "in_pos" gives IN_POS and "pos" gives NO_MATCH.
		ECLExtraChargeConfirmationOption rc = NO_MATCH;
		
		if (optionName != null && nameLookup.containsKey(optionName.toUpperCase())) {
			rc = nameLookup.get(optionName.toUpperCase());
		}
		
		return rc;
	}
}
