package com.fenterio.commerce;

import com.fenterio.terminal.ingenico.IngenicoPaymentType;

/**
 * Maps a card type the transaction allows to the reader's payment type; null where the reader has
 * none.
 */
class RBAWrapperPaymentTypeToTenderType {

	public static IngenicoPaymentType convert(ECLCardType cardType) {
		if (cardType == null) {
			return null;
		}
		switch (cardType) {
			case CREDIT:			return IngenicoPaymentType.CREDIT;
			case DEBIT:				return IngenicoPaymentType.DEBIT;
			case EBT_FOOD_STAMP:	return IngenicoPaymentType.EBT_FOOD_STAMP;
			case EBT_CASH_BENEFIT:	return IngenicoPaymentType.EBT_CASH_BENEFIT;
			default:				return null;
		}
	}
}
