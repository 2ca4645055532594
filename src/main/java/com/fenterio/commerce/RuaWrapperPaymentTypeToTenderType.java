package com.fenterio.commerce;

import com.fenterio.terminal.roam.RuaPaymentType;

/**
 * Maps a card type the transaction allows to the reader's payment type; null where the reader has
 * none.
 */
class RuaWrapperPaymentTypeToTenderType {

	public static RuaPaymentType convert(ECLCardType cardType) {
		if (cardType == null) {
			return null;
		}
		switch (cardType) {
			case CREDIT:			return RuaPaymentType.CREDIT;
			case DEBIT:				return RuaPaymentType.DEBIT;
			case EBT_FOOD_STAMP:	return RuaPaymentType.EBT_FOOD_STAMP;
			case EBT_CASH_BENEFIT:	return RuaPaymentType.EBT_CASH;
			default:				return null;
		}
	}
}
