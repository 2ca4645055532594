/*
 * Describes a tender paid in cash whose type is always CASH. Its only state is the amount
 * tendered, which is read and written through the accessor pair and mapped to JSON. Every card,
 * signature, voice-referral, EMV, account-type, payment-type and shopper-interaction query answers
 * with false, NOT_REQUIRED, a zero-size dimension or null. A payment flow that consults it
 * therefore finds nothing to collect from a reader or the shopper. Validation is left entirely to
 * Tender.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Represents a tender that is given in Cash.
 * 
 */
public class CashTender extends Tender implements ECLCashTenderInterface {

	/**
	 * Serialized and read under the JSON key amountTendered, and null until it is set or
	 * deserialized.
	 */
	@JsonProperty("amountTendered")
	private ECLMoney amountTendered;

	@Override
	public ECLTenderType getType() {
		return ECLTenderType.CASH;
	}

	@Override
	public ECLDimension getMinimumDigitalSignatureSize() {
		// A zero-by-zero size rather than null, so callers can read the dimension without a null
		// check.
		return new ECLDimension(0, 0);
	}

	@Override
	public ECLSignatureVerificationRequirement getRequiresSignatureVerification() {
		return ECLSignatureVerificationRequirement.NOT_REQUIRED;
	}

	@Override
	public ECLVoiceReferralRequirement getRequiresVoiceReferral() {
		return ECLVoiceReferralRequirement.NOT_REQUIRED;
	}

	@Override
	public ECLMoney getAmountTendered() {
		return amountTendered;
	}

	@Override
	public void setAmountTendered(ECLMoney amountTendered) {
		this.amountTendered = amountTendered;
	}

	@Override
	public ECLValidationErrors validate(ECLTransactionType transactionType) {
		// Adds no cash-specific checks; the result is whatever Tender.validate reports for the
		// transaction type.
		return super.validate(transactionType);
	}

	@Override
	public boolean canCancelSignature() {
		return false;
	}

	@Override
	public ECLAccountTypeSelectionRequirement getAccountTypeSelectionRequirement() {
		// Null rather than a NOT_REQUIRED value, unlike the signature and voice-referral getters,
		// so callers must check for null.
		return null;
	}

	@Override
	public ECLCardReaderConfigurationSessionKeysRequirement getCardReaderConfigurationSessionKeysRequirement() {
		return null;
	}

	@Override
	public ECLEmvApplicationSelectionRequirement getEmvApplicationSelectionRequirement() {
		return null;
	}

	@Override
	public ECCError getLastSignatureError() {
		return null;
	}

	@Override
	public ECCError getLastVoiceReferralError() {
		return null;
	}

	@Override
	public ECLPaymentTypeSelectionRequirement getPaymentTypeSelectionRequirement() {
		return null;
	}

	@Override
	public String getVoiceReferralPhoneNumber() {
		return null;
	}

	@Override
	public boolean isCardDataRequired() {
		return false;
	}

	@Override
	public boolean isDigitalSignatureRequired() {
		return false;
	}

	@Override
	public boolean isEmvApplicationSelectionRequired() {
		return false;
	}

	@Override
	public boolean isTransactionAccountTypeSelectionRequired() {
		return false;
	}

	@Override
	public boolean isTransactionPaymentTypeSelectionRequired() {
		return false;
	}

	@Override
	public boolean requiresAvs() {
		return false;
	}

	@Override
	public boolean requiresCardReaderConfigurationSessionKeys() {
		return false;
	}

	@Override
	public boolean requiresCardReaderKeystoreInfoUpdate() {
		return false;
	}

	@Override
	public boolean requiresSpecifyingShopperInteractionType() {
		return false;
	}
}
