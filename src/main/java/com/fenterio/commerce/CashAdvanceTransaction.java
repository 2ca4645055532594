/*
 * Models a cash-advance transaction that carries only an amount and the CASH_ADVANCE type, both
 * handed to CurrencyTransaction by the constructor. All discount, tax, gratuity and healthcare
 * members are overridden to hold no state. Their setters ignore their arguments, and their getters
 * return false, an empty list or null. Code that works through ECLCurrencyTransactionInterface
 * therefore finds no discount, tax or gratuity to collect and no healthcare amount to apply.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLHealthcareAmount;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLTax;
import com.fenterio.commerce.datatype.ECLTaxType;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class CashAdvanceTransaction extends CurrencyTransaction implements ECLCurrencyTransactionInterface {

	/**
	 * Constructs a CashAdvanceTransaction with the provided currency transaction amount.
	 * 
	 * @param transactionAmount
	 *            transaction amount
	 */
	public CashAdvanceTransaction(ECLMoney transactionAmount) {
		// The transaction type is fixed here, so a caller cannot build a cash advance with any
		// other type.
		super(transactionAmount, ECLTransactionType.CASH_ADVANCE);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setDiscount(ECLMoney discount) {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isDiscountRequired() {
		// Always false, which matches setDiscount above discarding whatever it is given.
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isGratuityRequired() {
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isTaxRequired() {
		return false;
	}

	@Override
	public Collection<ECLTax> getTaxes() {
		// Returns an empty list rather than null, so callers can iterate without a check, unlike
		// getTax below, which returns null.
		return Collections.emptyList();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@Deprecated
	public void setTax(ECLMoney tax) {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setTax(ECLMoney tax, ECLTaxType taxType) {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ECLMoney getTax() {
		// Null rather than a zero amount, so any code that reads the tax from a cash advance must
		// handle null.
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setIsTaxInclusive(boolean isTaxInclusive) {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean getIsTaxInclusive() {
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ECLMoney getTotalGratuity() {
		// All three gratuity getters return null even after setAppGratuity or
		// setCardReaderGratuity has been called, because those setters store nothing.
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ECLMoney getAppGratuity() {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ECLMoney getCardReaderGratuity() {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setAppGratuity(ECLMoney gratuity) {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	void setCardReaderGratuity(ECLMoney gratuity) {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setGratuityQuickValues(List<ECLGratuityQuickValue> quickGratuities) {
	}

	@Override
	public List<ECLGratuityQuickValue> getGratuityQuickValues() {
		// Empty regardless of what setGratuityQuickValues received.
		return Collections.emptyList();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setGratuityCustomAmountEntryAllowed(boolean allowed) {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isGratuityCustomAmountEntryAllowed() {
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isGratuityAmountSpecified() {
		// False because no gratuity amount is ever stored.
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setGratuityRequested(boolean requested) {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isGratuityRequested() {
		return false;
	}

	@Override
	public void setHealthcareAmount(ECLHealthcareAmount healthcareAmount) {
		// Not Implemented
	}

	@Override
	public ECLHealthcareAmount getHealthcareAmount() {
		// Always null, since setHealthcareAmount above keeps nothing.
		return null;
	}
}
