package com.fenterio.commerce.datatype;

/**
 * Defines the type of service fee charged for a sale.
 * 
 * This value informs the provider whether a fixed or a percentage fee is being charged.
 */
public enum ECLServiceFeeType {

	UNSET,
	/**
	 * A fixed amount is being charged as the service fee.
	 */
	FIXED_AMOUNT,
	/**
	 * A percentage amount is being charged as the service fee.
	 */
	PERCENTAGE;
	
	/**
	 * Upper-cases the text and then matches the name, so "percentage" works and "unset" gives
	 * UNSET. Null or unknown text gives null.
	 */
	public static ECLServiceFeeType getServiceFeeTypeFromString(String value) {
		try {
			return ECLServiceFeeType.valueOf(value.toUpperCase());
		}
		catch (Exception e) {
			return null;
		}
	}

}
