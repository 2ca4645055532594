/*
 * Holds the result of a currency-conversion lookup, with every field fixed at construction. It
 * records eligibility, merchant and cardholder currencies, the cardholder amount as text, the rate
 * and markup as doubles, and the base amount. The merchant currency name is stored but has no
 * getter here.
 */
package com.fenterio.terminal.ingenico.dto;

import com.fenterio.commerce.datatype.ECLMoney;

public class IngenicoDccLookupOutcome {
	private final boolean dccEligible;
	private final String dccMerchantCurrencyName;
	private final String dccMerchantCurrency;
	private final String dccCardholderCurrency;
	private final String dccCardholderAmount;
	/**
	 * Stored as doubles, so callers get floating-point values rather than exact decimals.
	 */
	private final double dccConversionRate;
	private final double dccMarkupPercent;
	private final ECLMoney baseAmount;
	
	/**
	 * The merchant currency comes before its name in this parameter list, while the field
	 * declarations list the name first, so callers must pass arguments in the parameter order.
	 */
	public IngenicoDccLookupOutcome(final boolean dccEligible, final String dccMerchantCurrency, final String dccMerchantCurrencyName, final String dccCardholderCurrency, final String dccCardholderAmount, double dccConversionRate, double dccMarkupPercent, final ECLMoney baseAmount) {
		this.dccEligible = dccEligible;
		this.dccMerchantCurrencyName = dccMerchantCurrencyName;
		this.dccMerchantCurrency = dccMerchantCurrency;
		this.dccCardholderCurrency = dccCardholderCurrency;
		this.dccCardholderAmount = dccCardholderAmount;
		this.dccConversionRate = dccConversionRate;
		this.dccMarkupPercent = dccMarkupPercent;
		this.baseAmount = baseAmount;
	}

	public boolean isDccEligible() {
		return dccEligible;
	}

	public String getDccMerchantCurrency() {
		return dccMerchantCurrency;
	}

	public String getDccCardholderCurrency() {
		return dccCardholderCurrency;
	}

	public String getDccCardholderAmount() {
		return dccCardholderAmount;
	}

	public double getDccConversionRate() {
		return dccConversionRate;
	}

	public double getDccMarkupPercent() {
		return dccMarkupPercent;
	}

	public ECLMoney getBaseAmount() {
		return baseAmount;
	}
}
