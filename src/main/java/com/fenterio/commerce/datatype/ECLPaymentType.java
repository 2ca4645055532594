package com.fenterio.commerce.datatype;

import java.util.HashMap;
import java.util.Map;

/**
 * Identifies the payment type.
 */
public enum ECLPaymentType {

	UNSET,
	/**
	 * The payment type is unknown.
	 */
	UNKNOWN,

	/**
	 * Reserved value do not use.
	 */
	NO_MATCH,
	/**
	 * The payment type of debit was determined.
	 */
	DEBIT,
	/**
	 * The payment type of credit was determined.
	 */
	CREDIT,
	/**
	 * The payment type of EBT cash benefit (no subtotal) was determined.
	 */
	EBT_CASH_BENEFIT,
	/**
	 * The payment type of EBT food stamp was determined.
	 */
	EBT_FOOD_STAMP,
	/**
	 * The payment type of store charge was determined.
	 */
	STORE_CHARGE,
	/**
	 * The payment type of loyalty was determined.
	 */
	LOYALTY,
	/**
	 * Paypal is the payment type
	 */
	PAYPAL;

	public boolean isKnownValue() {
		
		return ECLPaymentType.isKnownValue(this);
	}
	
	/**
	 * UNSET, NO_MATCH, UNKNOWN and null count as not known. Every other constant, PAYPAL included,
	 * is known.
	 */
	public static boolean isKnownValue(ECLPaymentType type) {
		
		return 
				type != null &&
				type != UNSET &&
				type != NO_MATCH &&
				type != UNKNOWN; 
	}
	
	//Add all values to a hashmap for name lookup
	private static final Map<String, ECLPaymentType> nameIndex = new HashMap<String, ECLPaymentType>();

	static {
		for (ECLPaymentType type : ECLPaymentType.values()) {
			// Keys are upper-cased so that lookupByName can match without regard to case by
			// upper-casing its input too.
			nameIndex.put(type.name().toUpperCase(), type);
		}
	}

	/**
	 * Look up an ECLPaymentType by using the enum name.
	 * @param name	The name matching to the {@link ECLPaymentType}
	 * @return	The matching {@link ECLPaymentType}.  Will return NO_MATCH if none is found. Checks for case insensitive matches as well.
	 */
	public static ECLPaymentType lookupByName(String name) {
		
		// Null or an unmatched name gives NO_MATCH and never null. For example, "paypal" gives
		// PAYPAL.
		return (name != null && nameIndex.containsKey(name.toUpperCase()))
				? nameIndex.get(name.toUpperCase())
				: NO_MATCH;
	}	
}
