/*
 * Builds a Converge host request for each kind of payment operation: sale, pre-auth and its
 * follow-ups, refunds, void, balance inquiry, money transfer, cash advance, tip adjust, card
 * lookups, EMV outcomes and signatures. The request subclass and Converge transaction type are
 * chosen from what the tender carries: swiped data, chip data, a token, cash or manually keyed
 * data. The transaction builders resolve credentials (the transaction's own, else the account's),
 * validate them and fetch the terminal configuration, and those checks throw when something is
 * missing. A tender/type combination that is not supported returns null instead of throwing. The
 * only state is a weak reference to the account setup, which supplies the fallback credentials,
 * the terminal configuration and the historian. applyTransactionData copies reference fields onto
 * a request that has already been built.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLHealthcareAmount;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.commerce.datatype.ECLTax;
import com.fenterio.commerce.datatype.ECLTriState;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.util.Collection;
import java.util.EnumSet;

/**
 * Overrides the per-transaction hooks of the shared request builder. Every path that needs account
 * data goes through accountRef, so a collected account shows up as null credentials or an
 * uninitialized terminal.
 */
class HostRequestFactory extends HostTransactionRequestBuilder<HostTransactionRequest> {
	/**
	 * Held weakly so this factory does not keep the account alive. Once get() returns null,
	 * credential lookups yield null and getTerminalConfiguration throws
	 * TerminalNotInitializedException.
	 */
	private WeakReference<ConvergeAccountSetup> accountRef;

	/**
	 * Copies reference data from the transaction onto an already built request. The request must
	 * be a ConvergeTransactionRequest, because the cast below is unconditional. Note, surcharge
	 * bypass and healthcare amounts are applied only for currency transactions.
	 */
	@Override
	void applyTransactionData(final HostTransactionRequest hostRequest, final Transaction transaction, final Tender tender) {
		final ConvergeTransactionRequest convergeRequest = (ConvergeTransactionRequest) hostRequest;
		
		if (transaction instanceof CurrencyTransaction) {
			applyTransactionDetails(convergeRequest, (CurrencyTransaction) transaction);
		}
		
		final String invoiceNumber = transaction.getInvoiceNumber();
		// Each of the three identifiers is copied, trimmed, only when it passes the null-or-empty
		// check, so an absent value leaves the request field untouched.
		if (!ECLStringUtil.isNullOrEmpty(invoiceNumber, true)) {
			convergeRequest.ssl_invoice_number = invoiceNumber.trim();
		}
		final String merchantTransactionReference = transaction.getMerchantTransactionReference();
		if (!ECLStringUtil.isNullOrEmpty(merchantTransactionReference, true)) {
			convergeRequest.ssl_merchant_txn_id = merchantTransactionReference.trim();
		}
		final String clientTransactionIdentifier = transaction.getClientTransactionIdentifier();
		if (!ECLStringUtil.isNullOrEmpty(clientTransactionIdentifier, true)) {
			convergeRequest.ssl_client_txn_id = clientTransactionIdentifier.trim();
		}
		
		if (tender.isCard()) {
			final CardTender cardTender = (CardTender) tender;
			// The DCC token is sent only when the cardholder accepted the currency conversion, and
			// it is read from the eligibility info kept on the tender.
			if (cardTender.getDccDecision() == ECLDccDecision.ACCEPT) {
				convergeRequest.ssl_dcc_token = cardTender.getDccEligibilityInfo().getDccToken();
			}

			// Unlike the identifiers above, these two are assigned even when null, which
			// overwrites anything the request constructor set.
			convergeRequest.ssl_oar_data = cardTender.getOriginalAuthorizationResponseData();
			convergeRequest.ssl_ps2000_data = cardTender.getPs2000Data();
		}
		
		// A lane number is sent only for card tenders. Other tenders get an explicit null, so a
		// value set earlier is cleared.
		convergeRequest.ssl_lane_number = tender.isCard() ?
			transaction.getTransactionLaneNumber()
			: null;
	}

	/**
	 * Chooses the EBT food stamp or cash benefit inquiry type, and otherwise falls back to a debit
	 * card inquiry. The tender is cast to CardTender without a check and no historian is passed.
	 */
	@Override
	HostTransactionRequest buildBalanceInquiryRequest(final BalanceInquiryTransaction payload, final Tender tender) throws CredentialsInvalidException, VendorInfoInvalidException, TerminalNotInitializedException {
		if ((payload == null) || (tender == null)) {
			return null;
		}
		
		final MerchantCredentials credentials = resolveTransactionCredentials(payload);
		validateCredentials(credentials);
		final ECLTerminalConfiguration terminalConfig = getTerminalConfiguration();

		ConvergeTransactionType transactionType;
		if (tender.isEbtFoodStamp()) {
			transactionType = ConvergeTransactionType.FOOD_STAMP_BALANCE_INQUIRY;
		} else if (tender.isEbtCashBenefit()) {
			transactionType = ConvergeTransactionType.CASH_BENEFIT_BALANCE_INQUIRY;
		} else {
			transactionType = ConvergeTransactionType.BALANCEINQUIRY_DEBITCARD;
		}

		return new ConvergeMagStripeCardTransactionRequest(terminalConfig, null, credentials, transactionType, (CardTender) tender, payload.getLanguageInformation());
	}

	/**
	 * The order of checks decides the request. A food stamp tender is handled first, then any chip
	 * card as an EMV refund by original transaction id. A debit card without swiped data is
	 * rejected, and the remaining tenders are mapped by resolveLinkedRefundType.
	 */
	@Override
	HostTransactionRequest buildLinkedRefundRequest(final LinkedRefundTransaction payload, final Tender tender) throws CredentialsInvalidException, VendorInfoInvalidException, TerminalNotInitializedException {
		if ((payload == null) || (tender == null)) {
			return null;
		}
		
		if (payload.getType() != ECLTransactionType.LINKED_REFUND) {
			return null;
		}

		final MerchantCredentials credentials = resolveTransactionCredentials(payload);
		validateCredentials(credentials);
		final ECLTerminalConfiguration terminalConfiguration = getTerminalConfiguration();

		if (tender.isEbtFoodStamp()) {
			return new TransactionReferenceRequest(terminalConfiguration, credentials, ConvergeTransactionType.LINKED_REFUND_FOOD_STAMP, payload.getAmount(), (CardTender) tender, payload.getOriginalTransactionIdentifier(), payload.getLanguageInformation());
		}
		
		if (tender.isCard() && tender.hasEmvData()) {
			return new EmvTxnIdRequest(terminalConfiguration, credentials, ConvergeTransactionType.REFUND_EMV_CHIP, payload.getAmount(), (CardTender) tender, payload.getOriginalTransactionIdentifier(), payload.getLanguageInformation());
		}
		
		// Debit refunds need swiped data; a debit tender with only keyed or token data yields null
		// here.
		if (tender.isDebitCard() && !tender.hasMagStripeData()) {
			return null;
		}

		final ConvergeTransactionType transactionType = resolveLinkedRefundType(tender);
		if (transactionType == null) {
			return null;
		}

		// Debit refunds pass the card tender along with the original id, while credit refunds are
		// built from the original transaction id and amount only.
		if (tender.isDebitCard()) {
			return new TransactionReferenceRequest(terminalConfiguration, credentials, transactionType, payload.getAmount(), (CardTender) tender, payload.getOriginalTransactionIdentifier(), payload.getLanguageInformation());
		}

		return new TransactionReferenceRequest(terminalConfiguration, credentials, transactionType, payload.getAmount(), payload.getOriginalTransactionIdentifier(), payload.getLanguageInformation());
	}

	/**
	 * Credentials are validated before the type check, so a non-PRE_AUTH payload with bad
	 * credentials throws instead of returning null. Discount and gratuity are always null for
	 * pre-auths.
	 */
	@Override
	HostTransactionRequest buildPreAuthRequest(final CurrencyTransaction payload, final Tender tender, final ECLCardReaderAttributes attributes) throws CredentialsInvalidException, VendorInfoInvalidException, TerminalNotInitializedException {
		if ((payload == null) || (tender == null)) {
			return null;
		}

		final MerchantCredentials credentials = resolveTransactionCredentials(payload);
		validateCredentials(credentials);
		
		final ECLTerminalConfiguration terminalConfig = getTerminalConfiguration();
		final ECLTransactionType transactionType = payload.getType();

		if (transactionType != ECLTransactionType.PRE_AUTH) {
			return null;
		}

		// The historian is optional: if the account has been collected it is null and the request
		// is built without one.
		final Account account = accountRef.get();
		final ECLHistorianInterface historian = (account != null) ? account.getHistorian() : null;
		// Swiped data is tested before chip data, so a tender carrying both becomes an EMV swipe
		// pre-auth.
		if (tender.hasMagStripeData()) {
			return new MagStripeEmvRequest(terminalConfig, historian, credentials, ConvergeTransactionType.PREAUTH_EMV_SWIPE, payload.getSubtotal(), null, payload.getTaxes(), null, payload.getExtraChargeInfo(), payload.getIsTaxInclusive(), payload.isPartialApprovalAllowed(), (CardTender) tender, payload.getLanguageInformation(), attributes);
		}
		if (tender.hasEmvData()) {
			return new EmvCardRequest(terminalConfig, historian, credentials, ConvergeTransactionType.PREAUTH_EMVCARD, payload.getSubtotal(), null, payload.getTaxes(), null, payload.getExtraChargeInfo(), payload.getIsTaxInclusive(), payload.isPartialApprovalAllowed(), (CardTender) tender, payload.getLanguageInformation(), attributes);
		}
		if (tender.isTokenizedCard()) {
			return new CardTokenTransactionRequest(terminalConfig, credentials, ConvergeTransactionType.PREAUTH_CREDITCARD, payload, (CardTender) tender);
		}
		// The keyed-in fallback is allowed only when the transaction does not require the card
		// reader by default; otherwise nothing matches and null is returned.
		if (!payload.requireCardReaderByDefault()) {
			return new ConvergeMagStripeCardTransactionRequest(terminalConfig, historian, credentials, ConvergeTransactionType.PREAUTH_CREDITCARD, payload.getSubtotal(), null, payload.getTaxes(), null, payload.getExtraChargeInfo(), payload.getIsTaxInclusive(), payload.isPartialApprovalAllowed(), (CardTender) tender, payload.getLanguageInformation(), attributes);
		}

		return null;
	}

	/**
	 * A completion carries the amount and a NO tri-state flag. A delete takes only the currency
	 * code from the amount, so getAmount must be non-null for both types. Any other type returns
	 * null.
	 */
	@Override
	HostTransactionRequest buildPreAuthCompletionRequest(PreAuthCompletionTransaction payload, Tender tender) throws CredentialsInvalidException, VendorInfoInvalidException, TerminalNotInitializedException {
		if ((payload == null) || (tender == null)) {
			return null;
		}
		
		final MerchantCredentials credentials = resolveTransactionCredentials(payload);
		validateCredentials(credentials);
		
		final ECLTerminalConfiguration terminalConfig = getTerminalConfiguration();
		final ECLTransactionType transactionType = payload.getType();

		if (transactionType == ECLTransactionType.PRE_AUTH_COMPLETE) {
			return new ConvergeTransactionIdRequest(terminalConfig, credentials, ConvergeTransactionType.PREAUTH_COMPLETE, payload.getAmount(), payload.getOriginalTransactionIdentifier(), payload.getLanguageInformation(), ECLTriState.NO);
		} else if (transactionType == ECLTransactionType.PRE_AUTH_DELETE) {
			return new ConvergeTransactionIdRequest(terminalConfig, credentials, ConvergeTransactionType.PREAUTH_DELETE, payload.getOriginalTransactionIdentifier(), payload.getAmount().getCurrencyCode(), payload.getLanguageInformation());
		}

		return null;
	}

	/**
	 * Only PRE_AUTH_INCREMENT produces a request; it references the original transaction and
	 * resends subtotal, taxes and partial-approval setting with the card tender.
	 */
	@Override
	HostTransactionRequest buildPreAuthIncrementRequest(CurrencyTransaction payload, Tender tender) throws CredentialsInvalidException, VendorInfoInvalidException, TerminalNotInitializedException {
		if ((payload == null) || (tender == null)) {
			return null;
		}
		
		final MerchantCredentials credentials = resolveTransactionCredentials(payload);
		validateCredentials(credentials);
		
		final ECLTerminalConfiguration terminalConfig = getTerminalConfiguration();
		final ECLTransactionType transactionType = payload.getType();

		if (transactionType == ECLTransactionType.PRE_AUTH_INCREMENT) {
			return new ConvergeTransactionIdRequest(terminalConfig, credentials, ConvergeTransactionType.PREAUTH_INCREMENT, payload.getOriginalTransactionIdentifier(), payload.getSubtotal(), payload.getTaxes(), payload.getIsTaxInclusive(), payload.isPartialApprovalAllowed(), (CardTender) tender, payload.getLanguageInformation());
		}

		return null;
	}

	/**
	 * The type is checked before credentials, so a non-SALE payload returns null without
	 * validation. The branches are tried in a fixed order: EBT swipe, any swipe, chip, token,
	 * cash, manually keyed, then the keyed-in fallback.
	 */
	@Override
	HostTransactionRequest buildSaleRequest(CurrencyTransaction payload, Tender tender, ECLCardReaderAttributes attributes) throws CredentialsInvalidException, VendorInfoInvalidException, TerminalNotInitializedException {
		if ((payload == null) || (tender == null)) {
			return null;
		}
		
		if (payload.getType() != ECLTransactionType.SALE) {
			return null;
		}
		
		final MerchantCredentials credentials = resolveTransactionCredentials(payload);
		validateCredentials(credentials);
		
		final ECLTerminalConfiguration terminalConfiguration = getTerminalConfiguration();
		final Account account = accountRef.get();
		final ECLHistorianInterface historian = (account != null) ? account.getHistorian() : null;

		// EBT purchases send no taxes or gratuity and are never tax-inclusive. An EBT tender
		// without swiped data falls through to the general checks below.
		if (tender.isEbtFoodStamp() || tender.isEbtCashBenefit()) {
			ConvergeTransactionType transactionType = tender.isEbtFoodStamp() ? ConvergeTransactionType.FOOD_STAMP_PURCHASE : tender.isEbtCashBenefit() ? ConvergeTransactionType.CASH_BENEFIT_PURCHASE : null;

			if (tender.hasMagStripeData()) {
				return new ConvergeMagStripeCardTransactionRequest(terminalConfiguration, historian, credentials, transactionType, payload.getSubtotal(), payload.getDiscount(), null, null, payload.getExtraChargeInfo(), false, payload.isPartialApprovalAllowed(), (CardTender) tender, payload.getLanguageInformation(), attributes);
			}
		}

		if (tender.hasMagStripeData()) {
			// For swiped cards the type comes from resolveSaleType. For example, a credit card
			// swiped on an EMV reader without a voice approval maps to SALE_EMV_SWIPE and becomes
			// a MagStripeEmvRequest. A swiped tender that is neither credit nor debit yields null.
			final ConvergeTransactionType transactionType = resolveSaleType(tender);
			if (transactionType == null) {
				return null;
			} else if (transactionType == ConvergeTransactionType.SALE_CREDITCARD_FORCE) {
				return new SaleCreditCardForceRequest(terminalConfiguration, historian, credentials, payload.getSubtotal(), payload.getDiscount(), payload.getTaxes(), payload.getTotalGratuity(), payload.getExtraChargeInfo(), payload.getIsTaxInclusive(), payload.isPartialApprovalAllowed(), (CardTender) tender, payload.getLanguageInformation(), attributes);
			} else if (transactionType == ConvergeTransactionType.SALE_EMV_SWIPE) {
				return new MagStripeEmvRequest(terminalConfiguration, historian, credentials, transactionType, payload.getSubtotal(), payload.getDiscount(), payload.getTaxes(), payload.getTotalGratuity(), payload.getExtraChargeInfo(), payload.getIsTaxInclusive(), payload.isPartialApprovalAllowed(), (CardTender) tender, payload.getLanguageInformation(), attributes);
			} else {
				return new ConvergeMagStripeCardTransactionRequest(terminalConfiguration, historian, credentials, transactionType, payload.getSubtotal(), payload.getDiscount(), payload.getTaxes(), payload.getTotalGratuity(), payload.getExtraChargeInfo(), payload.getIsTaxInclusive(), payload.isPartialApprovalAllowed(), (CardTender) tender, payload.getLanguageInformation(), attributes);
			}
		}

		// Chip data is considered only after swiped data, so a tender with both takes the swipe
		// branch above.
		if (tender.hasEmvData()) {
			return new EmvCardRequest(terminalConfiguration, historian, credentials, ConvergeTransactionType.SALE_EMVCARD, payload.getSubtotal(), payload.getDiscount(), payload.getTaxes(), payload.getTotalGratuity(), payload.getExtraChargeInfo(), payload.getIsTaxInclusive(), payload.isPartialApprovalAllowed(), (CardTender) tender, payload.getLanguageInformation(), attributes);
		}

		if (tender.isTokenizedCard()) {
			// A token sale is built only when the tender is a credit or debit card, which is when
			// resolveSaleType gives a type. The request type is always SALE_CREDITCARD, whatever
			// that type was.
			return resolveSaleType(tender) != null ? new CardTokenTransactionRequest(terminalConfiguration, credentials, ConvergeTransactionType.SALE_CREDITCARD, payload, (CardTender) tender) : null;
		}

		if (tender.getType() == ECLTenderType.CASH) {
			return new CashTenderRequest(terminalConfiguration, credentials, ConvergeTransactionType.SALE_CASH, payload.getSubtotal(), payload.getDiscount(), payload.getTaxes(), payload.getTotalGratuity(), payload.getIsTaxInclusive(), (CashTender) tender, payload.getLanguageInformation());
		}

		if (tender instanceof CardTender) {
			if (((CardTender) tender).hasManualKeyedCardData()) {
				// The reflective build may return null, and that null is returned directly; it
				// does not fall through to the keyed-in fallback below.
				return createManualKeyedRequest(terminalConfiguration, credentials, ConvergeTransactionType.SALE_CREDITCARD, payload.getSubtotal(), payload.getDiscount(), payload.getTaxes(), payload.getTotalGratuity(), payload.getIsTaxInclusive(), (CardTender) tender, payload.getLanguageInformation());
			}
		}

		if (!payload.requireCardReaderByDefault()) {
			// Reached only for tenders with no swipe, chip, token, cash or keyed data. When
			// resolveSaleType gives no type, for example a card that is neither credit nor debit,
			// a voice approval still forces SALE_CREDITCARD_FORCE, otherwise SALE_CREDITCARD.
			ConvergeTransactionType transactionType = resolveSaleType(tender);
			if (transactionType == null) {
				if (isForcedVoiceApproval(tender)) {
					transactionType = ConvergeTransactionType.SALE_CREDITCARD_FORCE;
				} else {
					transactionType = ConvergeTransactionType.SALE_CREDITCARD;
				}
			}

			if (transactionType == ConvergeTransactionType.SALE_CREDITCARD_FORCE) {
				return new SaleCreditCardForceRequest(terminalConfiguration, historian, credentials, payload.getSubtotal(), payload.getDiscount(), payload.getTaxes(), payload.getTotalGratuity(), payload.getExtraChargeInfo(), payload.getIsTaxInclusive(), payload.isPartialApprovalAllowed(), (CardTender) tender, payload.getLanguageInformation(), attributes);
			} else {
				return new ConvergeMagStripeCardTransactionRequest(terminalConfiguration, historian, credentials, transactionType, payload.getSubtotal(), payload.getDiscount(), payload.getTaxes(), payload.getTotalGratuity(), payload.getExtraChargeInfo(), payload.getIsTaxInclusive(), payload.isPartialApprovalAllowed(), (CardTender) tender, payload.getLanguageInformation(), attributes);
			}
		}

		return null;
	}

	/**
	 * Refunds never pass a historian, and the card paths never allow partial approval. Chip cards
	 * are handled first, then swiped credit cards, cash, and finally a keyed-in credit refund when
	 * the card reader is not required.
	 */
	@Override
	HostTransactionRequest buildStandaloneRefundRequest(final StandaloneRefundTransaction payload, final Tender tender, final ECLCardReaderAttributes attributes) throws CredentialsInvalidException, VendorInfoInvalidException, TerminalNotInitializedException {
		if ((payload == null) || (tender == null)) {
			return null;
		}
		
		if (payload.getType() != ECLTransactionType.STANDALONE_REFUND) {
			return null;
		}

		final MerchantCredentials credentials = resolveTransactionCredentials(payload);
		validateCredentials(credentials);
		
		final ECLTerminalConfiguration terminalConfig = getTerminalConfiguration();

		if (tender.isCard() && tender.hasEmvData()) {
			return new EmvCardRequest(terminalConfig, null, credentials, ConvergeTransactionType.REFUND_EMV_CHIP, payload.getAmount(), null, null, null, null, false, ECLTriState.NO, (CardTender) tender, payload.getLanguageInformation(), attributes);
		}

		ConvergeTransactionRequest convergeRequest;
		if (tender.hasMagStripeData()) {
			// Only credit cards have a standalone swipe refund type, so a swiped debit or EBT
			// tender returns null.
			final ConvergeTransactionType transactionType = resolveStandaloneRefundType(tender);
			if (transactionType == null) {
				return null;
			}

			convergeRequest = new ConvergeMagStripeCardTransactionRequest(terminalConfig, null, credentials, transactionType, payload.getAmount(), null, null, null, payload.getExtraChargeInfo(), false, ECLTriState.NO, (CardTender) tender, payload.getLanguageInformation(), attributes);
		} else if (tender.getType() == ECLTenderType.CASH) {
			convergeRequest = new CashTenderRequest(terminalConfig, credentials, ConvergeTransactionType.STANDALONE_REFUND_CASH, payload.getAmount(), null, null, null, false, (CashTender) tender, payload.getLanguageInformation());
		} else {
			if (!payload.requireCardReaderByDefault()) {
				convergeRequest = new ConvergeMagStripeCardTransactionRequest(terminalConfig, null, credentials, ConvergeTransactionType.STANDALONE_REFUND_CREDITCARD, payload.getAmount(), null, null, null, payload.getExtraChargeInfo(), false, ECLTriState.NO, (CardTender) tender, payload.getLanguageInformation(), attributes);
			} else {
				return null;
			}
		}

		if (convergeRequest != null) {
			// The refund note is copied as given, without the trimming applyTransactionDetails
			// performs.
			convergeRequest.ssl_description = payload.getNote();
		}

		return convergeRequest;
	}

	/**
	 * Every void uses VOID_CREDITCARD and the original transaction id; the tender is only
	 * null-checked. The payload's amount supplies just the currency code and must be non-null.
	 */
	@Override
	HostTransactionRequest buildVoidRequest(VoidTransaction payload, Tender tender) throws CredentialsInvalidException, VendorInfoInvalidException, TerminalNotInitializedException {
		if ((payload == null) || (tender == null)) {
			return null;
		}
		
		if (payload.getType() != ECLTransactionType.VOID) {
			return null;
		}

		final MerchantCredentials credentials = resolveTransactionCredentials(payload);
		validateCredentials(credentials);
		
		final ECLTerminalConfiguration terminalConfig = getTerminalConfiguration();

		return new ConvergeTransactionWithIdRequest(terminalConfig, credentials, ConvergeTransactionType.VOID_CREDITCARD, payload.getOriginalTransactionIdentifier(), payload.getAmount().getCurrencyCode(), payload.getLanguageInformation());
	}

	/**
	 * A card tender with a non-blank non-EMV DCC token goes straight to a DccCompleteRequest. This
	 * skips the superclass dispatch and the credential and terminal checks the specific builders
	 * perform.
	 */
	@Override
	HostTransactionRequest buildRequest(Transaction payload, Tender tender, ECLCardReaderAttributes attributes) throws CredentialsInvalidException, VendorInfoInvalidException, TerminalNotInitializedException {
		if (hasNonEmvDccToken(tender)) {
			return new DccCompleteRequest(payload, (CardTender) tender);
		}
		
		return super.buildRequest(payload, tender, attributes);
	}

	/**
	 * The funding request carries no amount or tender data, only the terminal, credentials, type
	 * and language.
	 */
	@Override
	HostTransactionRequest buildOctFundingRequest(final OctFundingTransaction payload, final Tender tender) throws CredentialsInvalidException, VendorInfoInvalidException, TerminalNotInitializedException {
		if ((payload == null) || (tender == null)) {
			return null;
		}
		
		if (payload.getType() != ECLTransactionType.OCT_FUNDING) {
			return null;
		}

		final MerchantCredentials credentials = resolveTransactionCredentials(payload);
		validateCredentials(credentials);
		
		final ECLTerminalConfiguration terminalConfig = getTerminalConfiguration();

		return new MoneyTransferFundingRequest(terminalConfig, credentials, ConvergeTransactionType.OCT_FUNDING, payload.getLanguageInformation());
	}

	/**
	 * Only card tenders qualify. Unlike sale and pre-auth, chip data is tested before swiped data
	 * here, so a tender with both becomes an EMV OCT request. The payload's OCT reference number
	 * is passed through.
	 */
	@Override
	HostTransactionRequest buildOctMoneyTransferRequest(final OctMoneyTransferTransaction payload, final Tender tender, final ECLCardReaderAttributes attributes) throws CredentialsInvalidException, VendorInfoInvalidException, TerminalNotInitializedException {
		if ((payload == null) || (tender == null)) {
			return null;
		}
		
		if (payload.getType() != ECLTransactionType.MONEY_TRANSFER_OCT) {
			return null;
		}

		if (!tender.isCard()) {
			return null;
		}

		final MerchantCredentials credentials = resolveTransactionCredentials(payload);
		validateCredentials(credentials);
		
		final ECLTerminalConfiguration terminalConfig = getTerminalConfiguration();

		if (tender.hasEmvData()) {
			return new EmvOctRequest(terminalConfig, credentials, payload.getAmount(), (CardTender) tender, payload.getLanguageInformation(), payload.getOctRefNumber(), attributes);
		}
		if (tender.hasMagStripeData()) {
			return new MoneyTransferOctRequest(terminalConfig, credentials, payload.getAmount(), (CardTender) tender, payload.getLanguageInformation(), payload.getOctRefNumber(), attributes);
		}

		return null;
	}

	/**
	 * Swiped data wins over chip data. Cash advances send no discount, taxes or gratuity and are
	 * never tax-inclusive.
	 */
	@Override
	HostTransactionRequest buildCashAdvanceRequest(CashAdvanceTransaction payload, Tender tender, ECLCardReaderAttributes attributes) throws CredentialsInvalidException, VendorInfoInvalidException, TerminalNotInitializedException {
		if ((payload == null) || (tender == null)) {
			return null;
		}
		
		if (payload.getType() != ECLTransactionType.CASH_ADVANCE) {
			return null;
		}

		if (!tender.isCard()) {
			return null;
		}

		final MerchantCredentials credentials = resolveTransactionCredentials(payload);
		validateCredentials(credentials);
		
		final ECLTerminalConfiguration terminalConfiguration = getTerminalConfiguration();
		final Account account = accountRef.get();
		final ECLHistorianInterface historian = (account != null) ? account.getHistorian() : null;

		if (tender.hasMagStripeData()) {
			return new MagStripeEmvRequest(terminalConfiguration, historian, credentials, ConvergeTransactionType.CASH_ADVANCE_EMV_SWIPE, payload.getSubtotal(), null, null, null, payload.getExtraChargeInfo(), false, payload.isPartialApprovalAllowed(), (CardTender) tender, payload.getLanguageInformation(), attributes);
		}
		if (tender.hasEmvData()) {
			return new EmvCardRequest(terminalConfiguration, historian, credentials, ConvergeTransactionType.CASH_ADVANCE_EMVCARD, payload.getSubtotal(), null, null, null, payload.getExtraChargeInfo(), false, payload.isPartialApprovalAllowed(), (CardTender) tender, payload.getLanguageInformation(), attributes);
		}

		return null;
	}

	/**
	 * There is no null check on the payload. A null payload still resolves to the account
	 * credentials, but the request then receives a null transaction.
	 */
	@Override
	HostTransactionRequest buildCardLookupRequest(final CurrencyTransaction payload, final ECLCardLookupData cardLookupData) throws CredentialsInvalidException, VendorInfoInvalidException, TerminalNotInitializedException {
		final MerchantCredentials credentials = resolveTransactionCredentials(payload);
		validateCredentials(credentials);
		
		final ECLTerminalConfiguration terminalConfig = getTerminalConfiguration();
		return new EncryptedTrackRequest(terminalConfig, credentials, ConvergeTransactionType.BIN_LOOKUP, cardLookupData, payload);
	}

	/**
	 * The payload is cast to CurrencyTransaction without a check. The request works out its own
	 * transaction type from the lookup types and data, and an UNKNOWN result means nothing to
	 * send, so null is returned.
	 */
	@Override
	HostTransactionRequest buildEligibilityRequest(final Transaction payload, final Tender tender, final EnumSet<ECLCardEligibilityLookupType> eligibilityLookupTypes, final ECLCardEligibilityLookupData cardLookupData) throws CredentialsInvalidException, VendorInfoInvalidException, TerminalNotInitializedException {
		final MerchantCredentials credentials = resolveTransactionCredentials(payload);
		validateCredentials(credentials);
		
		final ECLTerminalConfiguration terminalConfig = getTerminalConfiguration();
		final AbstractTransactionRequest convergeRequest = new CardEligibilityLookupRequest(terminalConfig, credentials, eligibilityLookupTypes, cardLookupData, (CurrencyTransaction) payload, isForcedVoiceApproval(tender));

		return (convergeRequest.transactionType != ConvergeTransactionType.UNKNOWN) ? convergeRequest : null;
	}

	/**
	 * Unlike the transaction builders, the EMV outcome builders do not validate credentials or
	 * throw. Missing credentials or an uninitialized terminal simply yields null.
	 */
	@Override
	HostTransactionRequest buildEmvOutcomeRequest(DataDigest dataDigest, ECLEmvCardTransactionOutcome cardTransactionOutcome) {
		final MerchantCredentials credentials = resolveCredentials(dataDigest);
		if (credentials == null) {
			return null;
		}
		
		final ECLTerminalConfiguration terminalConfig = getTerminalConfigurationOrNull();
		return (terminalConfig == null) ? null : new EmvReversalRequest(terminalConfig, credentials, cardTransactionOutcome);
	}

	@Override
	HostTransactionRequest buildEmvOutcomeFallbackRequest(DataDigest dataDigest, ECLEmvCardTransactionOutcome cardTransactionOutcome) {
		if (cardTransactionOutcome == null) {
			return null;
		}
		
		final MerchantCredentials credentials = resolveCredentials(dataDigest);
		if (credentials == null) {
			return null;
		}
		
		final ECLTerminalConfiguration terminalConfig = getTerminalConfigurationOrNull();
		return (terminalConfig == null) ? null : new EmvCardUpdateRequest(terminalConfig, credentials, cardTransactionOutcome);
	}

	@Override
	HostTransactionRequest buildEmvSignedOutcomeRequest(DataDigest dataDigest, ECLSignatureData signatureData, ECLEmvCardTransactionOutcome cardTransactionOutcome) {
		if ((signatureData == null) || (cardTransactionOutcome == null)) {
			return null;
		}
		
		final MerchantCredentials credentials = resolveCredentials(dataDigest);
		if (credentials == null) {
			return null;
		}
		
		final ECLTerminalConfiguration terminalConfig = getTerminalConfigurationOrNull();
		return (terminalConfig == null) ? null : new EmvCardUpdateRequest(terminalConfig, credentials, cardTransactionOutcome, new SignatureData(signatureData));
	}

	@Override
	HostTransactionRequest buildSignedOutcomeRequest(final DataDigest dataDigest, final ECLSignatureData signatureData, final ECLTransactionOutcome transactionOutcome) {
		final MerchantCredentials credentials = resolveCredentials(dataDigest);
		final ECLTerminalConfiguration terminalConfig = getTerminalConfigurationOrNull();
		return (signatureData != null && credentials != null && terminalConfig != null) ? new SignatureRequest(terminalConfig, credentials, new SignatureData(signatureData), transactionOutcome) : null;
	}

	@Override
	HostTransactionRequest buildTipAdjustRequest(final TipAdjustTransaction payload) throws CredentialsInvalidException, VendorInfoInvalidException, TerminalNotInitializedException {
		if (payload == null) {
			return null;
		}
		
		final MerchantCredentials credentials = resolveTransactionCredentials(payload);
		validateCredentials(credentials);
		
		final ECLTerminalConfiguration terminalConfig = getTerminalConfiguration();
		final ECLMoney tipAmount = payload.getTipAmount();

		return new TipAdjustRequest(terminalConfig, credentials, tipAmount.getCurrencyCode(), payload.getLanguageInformation(), payload.getOriginalTransactionIdentifier(), tipAmount, payload.isIssuerVerify());
	}

	/**
	 * Always uses the account's own credentials, because there is no transaction to supply any. It
	 * returns null when the account is gone or the terminal is not initialized.
	 */
	public AbstractTransactionRequest createDefaultRequest() {
		final MerchantCredentials credentials = getCredentials();
		if (credentials == null) {
			return null;
		}
		
		final ECLTerminalConfiguration terminalConfig = getTerminalConfigurationOrNull();
		return (terminalConfig == null) ? null : new EmvUpdateKeysRequest(terminalConfig, credentials);
	}

	public HostRequestFactory(final ConvergeAccountSetup account) {
		this.accountRef = new WeakReference<>(account);
	}

	/**
	 * True only for card tenders whose non-EMV DCC token passes the null-or-empty check.
	 */
	private boolean hasNonEmvDccToken(final Tender tender) {
		return tender.isCard() && !ECLStringUtil.isNullOrEmpty(((CardTender) tender).getNonEmvDccToken(), true);
	}

	/**
	 * A forced sale needs both a voice referral answer and that answer being an approval; non-card
	 * tenders are never forced.
	 */
	private boolean isForcedVoiceApproval(final Tender tender) {
		if (tender instanceof CardTender) {
			final CardTender cardTender = (CardTender) tender;
			if (cardTender.isVoiceReferralAnswerProvided() && cardTender.isVoiceReferralApproval()) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Only credit cards can be forced by voice approval; debit cards never map to
	 * SALE_CREDITCARD_FORCE. On an EMV reader both credit and debit map to SALE_EMV_SWIPE.
	 * Non-card tenders and cards that are neither credit nor debit give null.
	 */
	private ConvergeTransactionType resolveSaleType(final Tender tender) {
		if (tender.isCard()) {
			final CardTender cardTender = (CardTender) tender;
			if (cardTender.isCreditCard()) {
				if (isForcedVoiceApproval(tender)) {
					return ConvergeTransactionType.SALE_CREDITCARD_FORCE;
				} else if (!cardTender.isEmvCardReader()) {
					return ConvergeTransactionType.SALE_CREDITCARD;
				} else {
					return ConvergeTransactionType.SALE_EMV_SWIPE;
				}
			} else if (cardTender.isDebitCard()) {
				return (!cardTender.isEmvCardReader() ? ConvergeTransactionType.SALE_DEBITCARD : ConvergeTransactionType.SALE_EMV_SWIPE);
			}
		}

		return null;
	}

	private ConvergeTransactionType resolveStandaloneRefundType(final Tender tender) {
		if (tender.isCreditCard()) {
			return ConvergeTransactionType.STANDALONE_REFUND_CREDITCARD;
		}

		return null;
	}

	/**
	 * Checked in order credit, debit, food stamp, so a tender reporting several of these gets the
	 * first match.
	 */
	private ConvergeTransactionType resolveLinkedRefundType(final Tender tender) {
		if (tender.isCreditCard()) {
			return ConvergeTransactionType.LINKED_REFUND_CREDITCARD;
		}
		if (tender.isDebitCard()) {
			return ConvergeTransactionType.LINKED_REFUND_DEBITCARD;
		}
		if (tender.isEbtFoodStamp()) {
			return ConvergeTransactionType.LINKED_REFUND_FOOD_STAMP;
		}
		return null;
	}

	/**
	 * The checks run in order. A null object or empty merchant id, user id or PIN throws
	 * CredentialsInvalidException before the vendor id, app name and app version are looked at for
	 * VendorInfoInvalidException.
	 */
	private void validateCredentials(final MerchantCredentials credentials) throws CredentialsInvalidException, VendorInfoInvalidException {
		if (credentials == null) {
			throw new CredentialsInvalidException();
		}
		if ((credentials.getMerchantId() == null) || credentials.getMerchantId().getLength() == 0 || (credentials.getUserId() == null) || (credentials.getUserId().getLength() == 0) || (credentials.getPin() == null) || (credentials.getPin().getLength() == 0)) {
			throw new CredentialsInvalidException();
		}
		if ((credentials.getVendorId() == null) || (credentials.getVendorId().getLength() == 0) || (credentials.getVendorAppName() == null) || (credentials.getVendorAppName().getLength() == 0) || (credentials.getVendorAppVersion() == null) || (credentials.getVendorAppVersion().getLength() == 0)) {
			throw new VendorInfoInvalidException();
		}
	}

	/**
	 * Returns null when the weakly held account has been collected.
	 */
	private MerchantCredentials getCredentials() {
		final ConvergeAccountSetup account = accountRef.get();
		return (account == null) ? null : account.getRequestCredentials();
	}

	/**
	 * A non-null digest is used as the credentials through an unchecked cast, so it must be a
	 * MerchantCredentials; a null digest falls back to the account's request credentials.
	 */
	private MerchantCredentials resolveCredentials(final DataDigest dataDigest) {
		return (dataDigest != null) ? (MerchantCredentials) dataDigest : getCredentials();
	}

	/**
	 * Transaction-specific credentials win; a null transaction or one without credentials uses the
	 * account's.
	 */
	private MerchantCredentials resolveTransactionCredentials(final Transaction transaction) {
		return resolveCredentials((transaction != null) ? transaction.getCredentials() : null);
	}

	/**
	 * Turns the not-initialized exception into null for the builders that report failure by
	 * returning null instead of throwing.
	 */
	private ECLTerminalConfiguration getTerminalConfigurationOrNull() {
		try {
			return getTerminalConfiguration();
		} catch (final TerminalNotInitializedException e) {}

		return null;
	}

	/**
	 * The terminal counts as initialized only when its configuration exists and has both a country
	 * code and a currency code; otherwise this throws.
	 */
	private ECLTerminalConfiguration getTerminalConfiguration() throws TerminalNotInitializedException {
		final Account account = accountRef.get();
		final ECLTerminalConfiguration terminalConfiguration = ((account != null) ? account.getTerminalConfiguration() : null);
		if (terminalConfiguration == null || terminalConfiguration.getCountryCode() == null || terminalConfiguration.getCurrencyCode() == null) {
			throw new TerminalNotInitializedException();
		}
		return terminalConfiguration;
	}

	// Loaded reflectively; returns null if the class or constructor is unavailable.
	private ConvergeTransactionRequest createManualKeyedRequest(final ECLTerminalConfiguration terminalConfig, final MerchantCredentials credentials, final ConvergeTransactionType transactionType, final ECLMoney subtotalAmount, final ECLMoney discount, final Collection<ECLTax> taxes, final ECLMoney gratuity, final boolean isInclusiveTax, final CardTender cardTender, final ECLLanguageInformation languageInformation) {
		try {
			// The class is looked up without being initialized, through this class's loader. Any
			// exception, including one thrown by the constructor itself, ends in a null return.
			Class<?> manualKeyedCardRequestClass = Class.forName("com.fenterio.commerce.ConvergeManualKeyedCardTransactionRequest", false, getClass().getClassLoader());
			if (manualKeyedCardRequestClass != null) {
				// The parameter types must match the declared constructor exactly, including the
				// primitive boolean for tax inclusion, or the lookup throws and null is returned.
				Constructor<?> constructor = manualKeyedCardRequestClass.getDeclaredConstructor(ECLTerminalConfiguration.class, MerchantCredentials.class, ConvergeTransactionType.class, ECLMoney.class, ECLMoney.class, Collection.class, ECLMoney.class, boolean.class, CardTender.class, ECLLanguageInformation.class);
				return (ConvergeTransactionRequest) constructor.newInstance(terminalConfig, credentials, transactionType, subtotalAmount, discount, taxes, gratuity, isInclusiveTax, cardTender, languageInformation);
			}
		} catch (final Exception e) {}
		return null;
	}

	/**
	 * Copies each healthcare sub-amount that is present into its own request field. Absent
	 * components leave their fields as they were, and no total is computed here.
	 */
	protected void applyHealthcareAmounts(final ConvergeTransactionRequest convergeRequest, final CurrencyTransaction payload) {
		final ECLHealthcareAmount healthcareAmount = payload.getHealthcareAmount();
		if (healthcareAmount != null) {
			ECLMoney otcAmount = healthcareAmount.getOverTheCounterAmount();
			if (otcAmount != null) {
				convergeRequest.ssl_otc_amount = otcAmount.getAmount();
			}
			ECLMoney prescriptionAmount = healthcareAmount.getPrescriptionAmount();
			if (prescriptionAmount != null) {
				convergeRequest.ssl_prescription_amount = prescriptionAmount.getAmount();
			}
			ECLMoney clinicAmount = healthcareAmount.getClinicAmount();
			if (clinicAmount != null) {
				convergeRequest.ssl_clinic_other_amount = clinicAmount.getAmount();
			}
			ECLMoney dentalAmount = healthcareAmount.getDentalAmount();
			if (dentalAmount != null) {
				convergeRequest.ssl_dental_amount = dentalAmount.getAmount();
			}
			ECLMoney visionAmount = healthcareAmount.getVisionAmount();
			if (visionAmount != null) {
				convergeRequest.ssl_vision_amount = visionAmount.getAmount();
			}
			ECLMoney transitAmount = healthcareAmount.getTransitAmount();
			if (transitAmount != null) {
				convergeRequest.ssl_transit_amount = transitAmount.getAmount();
			}
		}
	}

	/**
	 * The note is sent as the description only when non-blank and is trimmed. Surcharge bypass and
	 * healthcare amounts are then applied on top of whatever the constructor set.
	 */
	private void applyTransactionDetails(final ConvergeTransactionRequest convergeRequest, final CurrencyTransaction payload) {
		final String note = payload.getNote();
		if (!ECLStringUtil.isNullOrEmpty(note, true)) {
			convergeRequest.ssl_description = note.trim();
		}
		
		applyBypassSurcharge(convergeRequest, payload);
		applyHealthcareAmounts(convergeRequest, payload);
	}

	private void applyBypassSurcharge(final ConvergeTransactionRequest convergeRequest, final CurrencyTransaction payload) {
		// The bypass flag is set when the transaction asks for it, or when no surcharge amount is
		// present and the request is not a pre-auth increment. For example, a sale with no
		// surcharge amount gets "Y" even without a bypass request, while an increment without a
		// bypass request never does.
		if (!payload.getBypassCreditSurcharge() && ((convergeRequest.ssl_credit_surcharge_amount != null) || (convergeRequest.transactionType == ConvergeTransactionType.PREAUTH_INCREMENT))) {
			return;
		}

		convergeRequest.ssl_bypass_credit_surcharge = "Y";
	}

}
