/*
 * Holds money in two forms: a whole count of minor units, which is kept out of JSON, and a
 * serialized decimal string with its currency. The constructors derive the string from minor units
 * using the currency's fraction digits, and getCommerceMoney turns the string back into minor
 * units.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.math.BigDecimal;

/**
 * This class represents a monetary value that contains both a value and a currency.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
class MoneyAmount {
	@JsonIgnore
	private final Long amountInMinorUnit;
	private final String amount;
	private final ECLCurrencyCode currencyCode;

	MoneyAmount() {
		amountInMinorUnit = null;
		amount = null;
		currencyCode = null;
	}

	MoneyAmount(long amountInMinorUnit, ECLCurrencyCode currencyCode) {
		this.amountInMinorUnit = amountInMinorUnit;
		// Example: 1234 minor units with 2 fraction digits gives 1234 / 100 = 12.34, so amount is
		// "12.34". A null currency leaves amount null but still keeps the minor units.
		this.amount = currencyCode != null
						? Double.toString(amountInMinorUnit / Math.pow(10, currencyCode.getFractionDigits()))
						: null;
		this.currencyCode = currencyCode;
	}

	MoneyAmount(ECLMoney commerceMoney) {
		this.amountInMinorUnit = commerceMoney != null ? Long.valueOf(commerceMoney.getAmount()) : null;
		this.amount = commerceMoney != null && commerceMoney.getCurrencyCode() != null
						? Double.toString(commerceMoney.getAmount() / Math.pow(10, commerceMoney.getCurrencyCode().getFractionDigits()))
						: null;
		this.currencyCode = commerceMoney != null
							? commerceMoney.getCurrencyCode()
							: null;
	}

	ECLCurrencyCode getCurrencyCode() {
		return currencyCode;
	}

	public String getAmount() {
		return amount;
	}

	@JsonIgnore
	public ECLMoney getCommerceMoney() {
		// A blank amount or an invalid currency code gives null instead of a money object.
		if (ECLStringUtil.isNullOrEmpty(amount, true) || !ECLCurrencyCode.isValidCurrencyCode(currencyCode)) {
			return null;
		}

		BigDecimal commerceMoney = new BigDecimal(amount);
		// scaleByPowerOfTen undoes the division, so "12.34" with 2 digits becomes 1234; longValue
		// drops any digits still left after the decimal point.
		return new ECLMoney(currencyCode, commerceMoney
				.scaleByPowerOfTen(currencyCode.getFractionDigits())
				.longValue());
	}

	@JsonIgnore
	public Long getAmountInMinorUnit() {
		return amountInMinorUnit;
	}
}
