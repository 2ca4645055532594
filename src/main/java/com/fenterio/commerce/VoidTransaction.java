/*
 * Represents a void transaction that carries an optional amount and a reversal flag, with its type
 * fixed to VOID by the superclass constructor. The currency comes from the amount, and the tax,
 * discount, gratuity and partial-approval checks all return false.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class VoidTransaction extends Transaction implements ECLVoidTransactionInterface {

	private boolean reversal = false;
	private ECLMoney amount;

	/**
	 * Jackson builds instances from JSON using only the amount property, and reversal stays false
	 * until setReversal is called.
	 */
	@JsonCreator
	public VoidTransaction(@JsonProperty("amount") ECLMoney moneyAmount) {
		super(ECLTransactionType.VOID);
		this.amount = moneyAmount;
	}

	@Override
	public void setReversal(boolean reversal) {
		this.reversal = reversal;
	}

	@Override
	public boolean isReversal() {
		return this.reversal;
	}

	public ECLMoney getAmount() {
		return amount;
	}

	public void setAmount(ECLMoney amount) {
		this.amount = amount;
	}

	@Override
	public ECLCurrencyCode getCurrencyCode() {
		// No amount means no currency, so this returns null rather than a default.
		return amount != null ? amount.getCurrencyCode() : null;
	}

	@Override
	public boolean isTaxRequired() {
		return false;
	}

	@Override
	public boolean isDiscountRequired() {
		return false;
	}

	@Override
	public boolean isGratuityRequired() {
		return false;
	}

	@Override
	public boolean requiresSpecifyingIsPartialApprovalAllowed() {
		return false;
	}
}
