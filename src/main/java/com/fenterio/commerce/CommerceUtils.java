/*
 * Static helpers for card-transaction fields: two-digit month/year expiry strings, a total amount
 * built from amount, tip, taxes and cashback, and a lowercase signature option name.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLMoneyUtil;
import com.fenterio.commerce.datatype.ECLSignatureOption;
import com.fenterio.commerce.datatype.ECLTax;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;

class CommerceUtils {

	/**
	 * Swaps the two-character halves, so "1225" becomes "2512"; null or any length other than 4
	 * returns null.
	 */
	public static String reverseExpiryDigits(String expiryDate) {
		if ((null == expiryDate) || (4 != expiryDate.length())) {
			return null;
		}
		return expiryDate.substring(2, 4) + expiryDate.substring(0, 2);
	}

	public static String formatExpiryDate(Date expiryDate) {
		if (expiryDate == null) {
			return null;
		}
		// A new SimpleDateFormat is made on each call because instances are not thread-safe; it
		// formats in the default time zone.
		DateFormat formatter = new SimpleDateFormat("MMyy");
		return formatter.format(expiryDate);
	}

  public static ECLMoney calculateTotalAmount(
      ConvergeTransactionType requestKind,
      ECLMoney amount,
      ECLMoney tipAmount,
      Collection<ECLTax> taxes,
      ECLMoney cashbackAmount,
      final boolean taxProcessed) {

    ECLMoney totalAmount = ECLMoneyUtil.subtract(amount, tipAmount);

    // Taxes are added only when not yet processed, and a null collection adds nothing.
    if(!taxProcessed && taxes != null) {
      for (ECLTax tax : taxes) {
        totalAmount = ECLMoneyUtil.add(totalAmount, tax.getMoney());
      }
    }

		// Cashback joins the total only for EMV card sales, EMV swipe sales and lookup requests.
		if ((requestKind == ConvergeTransactionType.SALE_EMVCARD) || (requestKind == ConvergeTransactionType.SALE_EMV_SWIPE) || ConvergeResponseMapper
				.isLookupRequest(requestKind)) {
			totalAmount = ECLMoneyUtil.add(totalAmount, cashbackAmount);
		}
		return totalAmount;
	}

	public static String getSignatureOptionName(ECLSignatureOption option) {
		if (ECLSignatureOption.isUnset(option)) {
			return null;
		}
		return option.name().toLowerCase();
	}

}
