package com.fenterio.commerce.datatype;

import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;

/**
 * Unlike its sibling enums, this one has no UNSET member and no string lookup, so Enum.valueOf
 * matches only the exact, case-sensitive constant names.
 */
@CsdkApiChange(type = ECLApiChangeType.Add, version = "6.6.0")

/**
 *	Defines the type of interaction for a merchant and cardholder engagement for a transaction
 */
public enum ECLShopperInteractionType {

	/**
	 * Indicates that transaction is In Person
	 */
	IN_PERSON,

	/**
	 * Indicates that transaction is Based on Mail Order
	 */
	MAIL_ORDER,

	/**
	 * Indicates that transaction is Initiated by Merchant
	 */
	MERCHANT_INITIATED,

	/**
	 * Indicates that transaction is Based on Telephone Order
	 */
	TELEPHONE_ORDER
}
