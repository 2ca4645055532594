/*
 * Names EMV card entry types, each with a code string. fromCode maps a code back to a constant
 * ignoring case and falls back to UNKNOWN. isKnownValue reports whether a constant is a real type
 * rather than UNSET or UNKNOWN.
 */
package com.fenterio.commerce.datatype;

public enum ECLEmvCardEntryType {
	
	/**
	 * Value not set.
	 */
	UNSET("UNSET"),
	
	/**
	 * Unknown type of EMV card entry.
	 */
	UNKNOWN("00"),
	
	/**
	 * QuickChip card entry.
	 */
	QUICKCHIP("QUICKCHIP");

	private final String code;

	private ECLEmvCardEntryType(String code) {
		this.code = code;
	}

	public static ECLEmvCardEntryType fromCode(String enteredValue) {
		if (enteredValue != null) {
			for (ECLEmvCardEntryType cardEntry : ECLEmvCardEntryType.values()) {
				// Matches codes, not names: "00" gives UNKNOWN and "unset" gives UNSET.
				if (enteredValue.equalsIgnoreCase(cardEntry.code)) {
					return cardEntry;
				}
			}
		}
		return UNKNOWN;
	}
	
	public String getCode() {
		return this.code;
	}
	
	public boolean isKnownValue() {
		return isKnownValue(this);
	}

	public static boolean isKnownValue(ECLEmvCardEntryType cardEntryType) {
		if( cardEntryType != null &&
				( cardEntryType != UNSET &&  cardEntryType != UNKNOWN )){
					return true;
		}
		return false;
	}
}
