/*
 * Builds a SALE_CREDITCARD_FORCE card request. It forwards every caller argument unchanged to
 * ConvergeMagStripeCardTransactionRequest and adds an approval code taken from the tender's voice
 * referral authorization code.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLExtraChargeInfo;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLTax;
import com.fenterio.commerce.datatype.ECLTriState;

import java.util.Collection;

class SaleCreditCardForceRequest extends ConvergeMagStripeCardTransactionRequest {
	protected String ssl_approval_code;

	protected SaleCreditCardForceRequest(
			final ECLTerminalConfiguration configuration,
			final ECLHistorianInterface historian,
			final MerchantCredentials credentials,
			final ECLMoney amount,
			final ECLMoney offlineSupportAmount,
			final Collection<ECLTax> aTaxArray,
			final ECLMoney surchargeAmount,
			final ECLExtraChargeInfo extraCharge,
			final boolean useDonationService,
			final ECLTriState customerPresent,
			final CardTender tender,
			final ECLLanguageInformation languageInformation,
			final ECLCardReaderAttributes cardReaderAttributes) {

		super(configuration, historian, credentials, ConvergeTransactionType.SALE_CREDITCARD_FORCE, amount,
				offlineSupportAmount, aTaxArray, surchargeAmount, extraCharge, useDonationService, customerPresent,
				tender, languageInformation, cardReaderAttributes);

		// Read after the superclass constructor has run, so tender must be non-null or this throws
		// a NullPointerException; whatever code the tender holds, null included, is stored as is.
		this.ssl_approval_code = tender.getVoiceReferralAuthorizationCode();
	}
}
