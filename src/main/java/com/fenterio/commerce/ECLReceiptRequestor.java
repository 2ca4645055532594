package com.fenterio.commerce;

public enum ECLReceiptRequestor {
	/**
	 * The receipt should be formatted like it is to be given to a customer
	 */
	CUSTOMER,
	
	/**
	 * The receipt should be formatted like it is to be given to a merchant
	 */
	MERCHANT;
	
	/**
	 * This parses a string to a ECLReceiptRequestor value
	 * 
	 * <p>
	 * This parses out a string to a known receipt requestor, ignoring case
	 * </p>
	 * 
	 * @param str
	 *            String
	 * @return ECLReceiptRequestor or null if unknown
	 *
	 */
	static public ECLReceiptRequestor getReceiptRequestorFromString(String str)
	{
		try
		{
			// Matches ignoring case, e.g. "merchant" gives MERCHANT; null or unknown text throws
			// inside and yields null.
			return valueOf(str.toUpperCase());
		}
		catch(Exception ex)
		{
			return null;
		}
	}
}
