/*
 * Turns the gateway response attached to a ConvergeTransactionRequest into the library's outcome
 * and search-result objects, and maps server types to base URLs and back. Outcomes are built in
 * layers: buildTransactionOutcome makes the generic outcome, createECLCardTransactionOutcome adds
 * card fields on top of it through buildBasedOn, the EMV and settle factories each start from a
 * card outcome, and OCT funding starts from a settle outcome. Each layer returns null when the
 * request or its response is missing, and that null passes straight up the chain. Search results
 * are built directly from ConvergeEmvResponse records, with void, refund and tip-adjust flags
 * derived from type, tender, card type and authorization result, and are then handed to an
 * optional updater. The only shared state is constant strings, the loggers and the set of external
 * server types.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLAccountType;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLDccAmount;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLMoneyUtil;
import com.fenterio.commerce.datatype.ECLPanToken;
import com.fenterio.commerce.datatype.ECLPanTokenProviderType;
import com.fenterio.commerce.datatype.ECLPanTokenType;
import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationMode;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;
import com.fenterio.commerce.datatype.ECLTransactionProcessingResponseFlag;
import com.fenterio.commerce.datatype.logging.CommerceLogger;

import nornelin.graphics.Bitmap;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ECLDefaultConvergeFactory implements IECLConvergeFactory {

	/**
	 * The ssl_token_response value that counts as a generated token, compared case-insensitively
	 * in validateTokenResponse.
	 */
	private static final String successValue = "SUCCESS";
	/**
	 * This value and the next are the only ssl_add_token_response values accepted as a stored
	 * token; on an approved response, any other non-null value produces a store-token error.
	 */
	private static final String cardUpdatedValue = "Card Updated";
	private static final String cardAddedValue = "Card Added";

	private static final Logger logger = LoggerFactory.getLogger(ECLDefaultConvergeFactory.class);
	protected static final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, ECLDefaultConvergeFactory.class.getName());
	/**
	 * The server types for which isServerExternal returns true; every other type, including the
	 * internal and test servers, counts as not external.
	 */
	private static final EnumSet<ECLServerType> externalServerTypes = EnumSet.of(
			ECLServerType.PROD,
			ECLServerType.DEMO,
			ECLServerType.ALPHA
			);

	@Override
	public ConvergeTransactionRequest createConvergeTransactionRequest(
			ConvergeTransactionRequest base,
			ECLTransactionInterface eclTransaction,
			ECLTenderInterface eclTender,
			ECLCardReaderAttributes cardReaderAttributes) {
		return null;
	}

	@Override
	public ConvergeEmvResponse createConvergeEmvResponse() {
		return new ConvergeEmvResponse();
	}

	@Override
	public ConvergeResponse createConvergeResponse() {
		return new ConvergeResponse();
	}

	/**
	 * The card and cash variants differ only in the tender type stamped on the outcome, and both
	 * return null when there is no response to read.
	 */
	@Override
	public ECLTransactionOutcome createECLTransactionOutcomeWithCard(ConvergeTransactionRequest request, ECLCurrencyCode currencyCode) {
		
		if (request == null || request.response == null) {
			return null;
		}
		
		return buildTransactionOutcome(request, currencyCode, ECLTenderType.CARD);
	}
	
	@Override
	public ECLTransactionOutcome createECLTransactionOutcomeWithCash(ConvergeTransactionRequest request, ECLCurrencyCode currencyCode) {
		
		if (request == null || request.response == null) {
			return null;
		}
		
		return buildTransactionOutcome(request, currencyCode, ECLTenderType.CASH);
	}

	
	@Override
	public ECLCardTransactionOutcome createECLCardTransactionOutcome(ConvergeTransactionRequest request, ECLCardEntryType cardEntryType,
			ECLCardType cardType, ECLAccountType accountType, boolean isFallback, ECLCurrencyCode currencyCode) {
		if (request == null || request.response == null) {
			return null;
		}

		// The generic outcome is built first because the card builder layers its fields onto it
		// with buildBasedOn, and its authorization result feeds the response-code mapping below.
		ECLTransactionOutcome baseOutcome = createECLTransactionOutcomeWithCard(request, currencyCode);
		if (baseOutcome == null) {
			return null;
		}
		
		ConvergeResponse response = request.response; 

		// Computed once because it feeds both the builder and validateTokenResponse, which checks
		// token replies only when this code counts as approved.
		ECLResponseCode responseCode = ConvergeResponseMapper.toResponseCode(response.ssl_response_code, baseOutcome.getAuthorizationResult());
		ECLCardTransactionOutcome.Builder builder = new ECLCardTransactionOutcome.Builder()
			.state(ConvergeResponseMapper.toTransactionState(response.ssl_trans_status))
			.responseCode(responseCode)
			.issuerResponse(response.ssl_issuer_response)
			.authCode(emptyToNull(response.ssl_approval_code))
			.maskPan(PanMasking.maskPan(response.ssl_card_number))
			.cardScheme(resolveCardScheme(response))
			.cardHoldersFirstName(response.ssl_first_name)
			.cardHoldersLastName(response.ssl_last_name)
			.cardExpirationDate(response.ssl_exp_date)
			.keyUpdateNeeded(isKeyUpdateNeeded(response.ssl_update_emv_keys))
			.isFallback(isFallback)
			.panToken(createPanToken(response))
			.cardEntryType(cardEntryType)
			.cardType(cardType)
			.debitAccountType(accountType)
			.balanceDue(ECLMoneyUtil.convertStringToMoney(currencyCode, response.ssl_balance_due))
			.amountRequested(ECLMoneyUtil.convertStringToMoney(currencyCode, ConvergeResponseMapper.normalizeDecimal(response.ssl_requested_amount)))
			.transactionLanguage(response.ssl_transaction_language)
			.avsResponse(response.ssl_avs_response)
			.avsResponseCode(ConvergeResponseMapper.toAvsResponseCode(response.ssl_avs_response))
			.signatureOption(ConvergeResponseMapper.toSignatureOption(response.ssl_cvm_signature_override_result))
			.octRefNumber(response.ssl_oct_ref_number)
			.transactionLaneNumber(request.ssl_lane_number)
			.originalAuthorizationResponseData(response.ssl_oar_data)
			.ps2000Data(response.ssl_ps2000_data)
			.accountBalance(ECLMoneyUtil.convertStringToMoney(currencyCode, response.ssl_account_balance))
			.referenceNumber(response.ssl_reference_number)
			.transactionLanguage(response.ssl_transaction_language)
			.dccAmount(createDccAmount(response, currencyCode))
			.dccConversionRate(ConvergeResponseMapper.parseBigDecimalOrNull(response.ssl_conversion_rate))
			.dccMarkupPercent(ConvergeResponseMapper.parseBigDecimalOrNull(response.ssl_markup))
			.dccRateProvider(response.ssl_dcc_rate_provider)
			.error(validateTokenResponse(response, responseCode));

		return builder.buildBasedOn(baseOutcome);
	}

	@Override
	public ECLEmvCardTransactionOutcome createECLEmvCardTransactionOutcome(ConvergeTransactionRequest request, ECLCurrencyCode currencyCode) {
		if (request == null || request.response == null) {
			return null;
		}

		// EMV outcomes start from a card outcome that has no card type, no account type and no
		// fallback flag; the entry type comes from the request.
		ECLCardTransactionOutcome baseOutcome = createECLCardTransactionOutcome(
				request, request.getCardEntryType(), null, null, false, currencyCode);
		if (baseOutcome == null) {
			return null;
		}

		ConvergeResponse response = request.response;
		// A plain ConvergeResponse carries no ICC fields, so a non-EMV response gives null here
		// and the card outcome already built is dropped.
		if (!(response instanceof ConvergeEmvResponse)) {
			return null;
		}
		ConvergeEmvResponse emvResponse = (ConvergeEmvResponse) response;
		ECLEmvCardTransactionOutcome.Builder builder = new ECLEmvCardTransactionOutcome.Builder()
			.iccCardType(emvResponse.ssl_icc_cardtype)
			.iccCvmr(EmvUtil.convertCvmr(emvResponse.ssl_icc_cvmr))
			.iccAid(emvResponse.ssl_icc_aid)
			.iccTvr(emvResponse.ssl_icc_tvr)
			.iccTsi(emvResponse.ssl_icc_tsi)
			.iccAppName(emvResponse.ssl_icc_app_name)
			.iccIssuerAuthorization(emvResponse.ssl_icc_arpc)
			.iccArc(emvResponse.ssl_issuer_response)
			.iccAtc(emvResponse.ssl_icc_atc)
			.iccCsn(emvResponse.ssl_icc_csn)
			.macValue(new ECCSensitiveData(emvResponse.ssl_mac_value))
			.macAmount(emvResponse.ssl_mac_amount)
			.systemTraceAuditNumber(emvResponse.ssl_sys_trace_audit_no)
			.retrievalReferenceNumber(emvResponse.ssl_retrieval_reference_number)
			.debitProcessingCode(emvResponse.ssl_processing_code)
			.debitResponseCode(emvResponse.ssl_debit_response_code)
			.issuerApplicationData(request.getIssuerApplicationData())
			.iccAc(request.getApplicationCryptogram());

		// The script type decides which template slot receives the script; any other type leaves
		// both slots unset.
		ECLIssuerScript iccIssuerScript = createIssuerScript(emvResponse.ssl_icc_issuerscript);
		if (iccIssuerScript.getType() == ECLIssuerScript.IssuerScriptType.IssuerScriptType_1) {
			builder.issuerScriptTemplateOne(iccIssuerScript.getScript());
		} else if (iccIssuerScript.getType() == ECLIssuerScript.IssuerScriptType.IssuerScriptType_2) {
			builder.issuerScriptTemplateTwo(iccIssuerScript.getScript());
		}

		ECLEmvCardTransactionOutcome result = builder.buildBasedOn(baseOutcome);
		// Runs on the finished outcome because it reads the authorization result and the debit
		// response code, which are only present once buildBasedOn has merged the base and EMV
		// fields.
		applyMacValidationFlag(result);
		return result;
	}

	@Override
	public ECLOctFundingTransactionOutcome createECLOctFundingTransactionOutcome(ConvergeTransactionRequest request, ECLCurrencyCode currencyCode) {
		if (request == null || request.response == null) {
			return null;
		}

		// OCT funding adds no fields of its own here. It wraps the settle outcome, which in turn
		// wraps the card outcome, so a missing response at any level gives null.
		ECLSettleTransactionOutcome baseOutcome = createECLSettleTransactionOutcome(request, currencyCode);
		if (baseOutcome == null) {
			return null;
		}
		
		ECLOctFundingTransactionOutcome.Builder builder = new ECLOctFundingTransactionOutcome.Builder();
		return builder.buildBasedOn(baseOutcome);
	}

	@Override
	public ECLSettleTransactionOutcome createECLSettleTransactionOutcome(ConvergeTransactionRequest request, ECLCurrencyCode currencyCode) {
		if (request == null) {
			return null;
		}
		
		ConvergeResponse response = request.response;
		if (response == null) {
			return null;
		}

		ECLCardTransactionOutcome baseOutcome = createECLCardTransactionOutcome(
				request, request.getCardEntryType(), null, null, false, currencyCode);
		if (baseOutcome == null) {
			return null;
		}
		
		// The main and gift-card totals are parsed with toMoneySupportingNegative instead of the
		// convertStringToMoney used for other amounts; the counts are copied from the response
		// unchanged.
		ECLSettleTransactionOutcome.Builder builder = new ECLSettleTransactionOutcome.Builder()
			.settleTransactionCount(response.ssl_txn_main_count)
			.settleTransactionAmount(ConvergeResponseMapper.toMoneySupportingNegative(currencyCode, response.ssl_txn_main_amount))
			.settleGiftCardCount(response.ssl_txn_ecg_count)
			.settleGiftCardAmount(ConvergeResponseMapper.toMoneySupportingNegative(currencyCode, response.ssl_txn_ecg_amount));
		return builder.buildBasedOn(baseOutcome);
	}

	
	/**
	 * DCC data is produced only when both the cardholder amount and the cardholder currency are
	 * non-empty according to isNullOrEmpty; otherwise the outcome gets no DCC amount. The
	 * merchant-side value comes from calculateTotalAmount, while the cardholder amount and
	 * currency are passed through as strings.
	 */
	private ECLDccAmount createDccAmount(ConvergeResponse response, ECLCurrencyCode currencyCode) {
		if (!ECLStringUtil.isNullOrEmpty(response.ssl_cardholder_amount, true) && !ECLStringUtil.isNullOrEmpty(response.ssl_cardholder_currency, true)) {
			return new ECLDccAmount(calculateTotalAmount(response, currencyCode), response.ssl_cardholder_amount, response.ssl_cardholder_currency);
		} else {
			return null;
		}
	}

	
	/**
	 * The merchant total is ssl_amount plus ssl_service_fee_amount, both parsed in the given
	 * currency; for example, "10.00" and "1.50" give 11.50. How a missing fee is handled depends
	 * on ECLMoneyUtil.add.
	 */
	private ECLMoney calculateTotalAmount(ConvergeResponse response, ECLCurrencyCode currencyCode) {
		ECLMoney totalAmount = ECLMoneyUtil.convertStringToMoney(currencyCode, response.ssl_amount);
		ECLMoney serviceFeeAmount = ECLMoneyUtil.convertStringToMoney(currencyCode, response.ssl_service_fee_amount);
		return ECLMoneyUtil.add(totalAmount, serviceFeeAmount);
	}
	
	
	@Override
	public List<ECLTransactionSearchResult> createSearchResults(List<ConvergeEmvResponse> responses, ECLCurrencyCode currencyCode, ECLTransactionResultUpdater updater) {

		// Always returns a list, which is empty when responses is null. Null entries, which
		// createSearchResult turns into null, are skipped, so the result can be shorter than the
		// input.
		List<ECLTransactionSearchResult> results = new ArrayList<ECLTransactionSearchResult>();
		if (responses != null) {
			for (ConvergeEmvResponse response : responses) {
				ECLTransactionSearchResult result = createSearchResult(response, currencyCode, updater);
				if (result != null) {
					results.add(result);
				}
			}
		}
		return results;
	}

	@Override
	public ECLTransactionSearchResult createSearchResult(ConvergeEmvResponse response, ECLCurrencyCode currencyCode, ECLTransactionResultUpdater updater) {
		if (response == null) {
			return null;
		}

		// A valid terminal currency in the response replaces the caller's code, so every amount
		// below is parsed in that currency.
		currencyCode = resolveCurrencyCode(response, currencyCode);

		ECLMoney amount = ECLMoneyUtil.convertStringToMoney(currencyCode, response.ssl_amount);
		ECLTransactionState state = ConvergeResponseMapper.toTransactionState(response.ssl_trans_status);
		ECLTransactionType type = ConvergeResponseMapper.toTransactionType(response.ssl_transaction_type);
		ECLTenderType tenderType = parseTenderType(response.ssl_card_type);
		ECLCardType cardType = parseCardType(response.ssl_card_type);
		ECLTransactionAuthorizationResult authorizationResult = ConvergeResponseMapper.parseAuthorizationResult(response);
		// A transaction counts as settled exactly when its state is COMMITTED, and a settled
		// transaction is never voidable.
		boolean isVoidable = isVoidable(type, tenderType, cardType, authorizationResult, state == ECLTransactionState.COMMITTED);
		boolean isRefundable = isRefundable(type, state, authorizationResult);
		boolean isTipAdjustable = isTipAdjustable(type, tenderType, cardType, authorizationResult);
		String cardFirstSix = null;
		String cardLastFour = null;

		// Only numbers longer than 10 characters are split. For "1234567890123456" the first six
		// are "123456" and the last four are "3456"; for "************3456" the first six contain
		// '*' and become null while the last four stay "3456".
		if (response.ssl_card_number != null && response.ssl_card_number.length() > 10) {
			cardFirstSix = response.ssl_card_number.substring(0, 6);
			if (cardFirstSix.indexOf('*') != -1) {
				cardFirstSix = null;
			}
			cardLastFour = response.ssl_card_number.substring(response.ssl_card_number.length() - 4);
			if (cardLastFour.indexOf('*') != -1) {
				cardLastFour = null;
			}
		}

		Bitmap signature;
		ECLSignatureData.Format signatureFormat;
		String signatureString;
		// Signature fields are read only when an image string is present. A failed base64 or
		// bitmap decode leaves the bitmap null but still keeps the parsed format and the raw
		// string, so callers can still see the undecoded data.
		if (response.ssl_signature_image != null) {
			signatureFormat = parseSignatureFormat(response.ssl_signature_type);
			signatureString = response.ssl_signature_image;
			byte[] signatureBlob = decodeBase64(signatureString);
			if (signatureBlob != null) {
				signature = decodeBitmap(signatureBlob);
			} else {
				signature = null;
			}
		} else {
			signature = null;
			signatureFormat = null;
			signatureString = null;
		}

		// Several targets share one source field: amountAuthorized reuses ssl_amount, note and
		// transactionDescription both take ssl_description, and cardShortDescription and
		// localizedCardScheme both take ssl_card_short_description.
		ConvergeTransactionSearchResult result = new ConvergeTransactionSearchResult.Builder()
			.identifier(response.ssl_txn_id)
			.utcDateTime(parseTransactionDate(response.ssl_txn_time))
			.amount(amount)
			.amountRefunded(ECLMoneyUtil.convertStringToMoney(currencyCode, response.ssl_refunded_amount))
			.amountAuthorized(amount)
			.amountRequested(ECLMoneyUtil.convertStringToMoney(currencyCode, response.ssl_requested_amount))
			.balanceDue(ECLMoneyUtil.convertStringToMoney(currencyCode, response.ssl_balance_due))
			.tenderType(tenderType)
			.cardType(cardType)
			.userID(response.ssl_user_id)
			.state(state)
			.settled(state == ECLTransactionState.COMMITTED)
			.authorizationResult(ConvergeResponseMapper.parseAuthorizationResult(response))
			.type(type)
			.voidable(isVoidable)
			.tipAdjustable(isTipAdjustable)
			.refundable(isRefundable)
			.invoiceNumber(response.ssl_invoice_number)
			.cardEntryType(parseCardEntryType(response.ssl_entry_mode))
			.cardScheme(resolveCardScheme(response))
			.maskedCardNumber(PanMasking.maskPan(response.ssl_card_number))
			.cardFirstSix(cardFirstSix)
			.cardLastFour(cardLastFour)
			.expirationDate(response.ssl_exp_date)
			.authCode(emptyToNull(response.ssl_approval_code))
			.cardHoldersFirstName(response.ssl_first_name)
			.cardHoldersLastName(response.ssl_last_name)
			.gratuity(ECLMoneyUtil.convertStringToMoney(currencyCode, response.ssl_tip_amount))
			.merchantTransactionReference(response.ssl_merchant_txn_id)
			.clientTransactionIdentifier(response.ssl_client_txn_id)
			.transactionDescription(response.ssl_description)
			.note(response.ssl_description)
			.departureDate(response.ssl_departure_Date)
			.completionDate(response.ssl_completion_Date)
			.shipToFirstName(response.ssl_ship_to_first_name)
			.shipToLastName(response.ssl_ship_to_last_name)
			.shipToCompany(response.ssl_ship_to_company)
			.shipToAddressLine1(response.ssl_ship_to_address1)
			.shipToAddressLine2(response.ssl_ship_to_address2)
			.shipToAddressLine3(response.ssl_ship_to_address3)
			.shipToCity(response.ssl_ship_to_city)
			.shipToState(response.ssl_ship_to_state)
			.shipToZip(response.ssl_ship_to_zip)
			.shipToCountry(response.ssl_ship_to_country)
			.cardholderAddress(response.ssl_avs_address)
			.cardholderAddressLine2(response.ssl_address2)
			.cardholderAddressLine3(response.ssl_address3)
			.cardholderCompany(response.ssl_company)
			.cardholderCity(response.ssl_city)
			.cardholderState(response.ssl_state)
			.cardholderZip(response.ssl_avs_zip)
			.cardholderCountry(response.ssl_country)
			.cardShortDescription(response.ssl_card_short_description)
			.iccAppName(response.ssl_icc_app_name)
			.iccIad(response.ssl_icc_iad)
			.iccApplicationId(response.ssl_icc_aid)
			.iccTransactionStatusInfo(response.ssl_icc_tsi)
			.iccTerminalVerificationResult(response.ssl_icc_tvr)
			.iccCardholderVerificationMethodResult(EmvUtil.convertCvmr(response.ssl_icc_cvmr))
			.avsResponse(response.ssl_avs_response)
			.localizedCardScheme(response.ssl_card_short_description)
			.signature(signature)
			.signatureFormat(signatureFormat)
			.signatureString(signatureString)
			.totalSurchargeAmount(ECLMoneyUtil.convertStringToMoney(currencyCode, response.ssl_credit_surcharge_amount))
			.refundedSurchargeAmount(ECLMoneyUtil.convertStringToMoney(currencyCode, response.ssl_credit_surcharge_total_return))
			.surchargeAmountToRefund(ECLMoneyUtil.convertStringToMoney(currencyCode, response.ssl_credit_surcharge_refund))
			.signatureOption(ConvergeResponseMapper.toSignatureOption(response.ssl_cvm_signature_override_result))
			.octRefNumber(response.ssl_oct_ref_number)
			.transactionLaneNumber(response.ssl_lane_number)
			.transactionLanguage(response.ssl_transaction_language)
			.serviceFeeTransactionId(response.ssl_service_fee_txn_id)
			.serviceFeeTransactionApprovalCode(response.ssl_service_fee_approval_code)
			.serviceFeeTransactionDate(parseTransactionDate(response.ssl_service_fee_txn_time))
			.totalServiceFeeAmount(ECLMoneyUtil.convertStringToMoney(currencyCode, response.ssl_service_fee_amount))
			.refundedServiceFeeAmount(ECLMoneyUtil.convertStringToMoney(currencyCode, response.ssl_service_fee_total_return))
			.originalAuthorizationResponseData(response.ssl_oar_data)
			.ps2000Data(response.ssl_ps2000_data)
			.overTheCounterAmount(ECLMoneyUtil.convertStringToMoney(currencyCode, response.ssl_otc_amount))
			.prescriptionAmount(ECLMoneyUtil.convertStringToMoney(currencyCode, response.ssl_prescription_amount))
			.clinicAmount(ECLMoneyUtil.convertStringToMoney(currencyCode, response.ssl_clinic_other_amount))
			.dentalAmount(ECLMoneyUtil.convertStringToMoney(currencyCode, response.ssl_dental_amount))
			.visionAmount(ECLMoneyUtil.convertStringToMoney(currencyCode, response.ssl_vision_amount))
			.transitAmount(ECLMoneyUtil.convertStringToMoney(currencyCode, response.ssl_transit_amount))
			.dccAmount(createDccAmount(response, currencyCode))
			.dccConversionRate(ConvergeResponseMapper.parseBigDecimalOrNull(response.ssl_conversion_rate))
			.dccMarkupPercent(ConvergeResponseMapper.parseBigDecimalOrNull(response.ssl_markup))
			.dccRateProvider(response.ssl_dcc_rate_provider)
			.deferredAuthIndicator(ConvergeResponseMapper.parseTriStateNumeric(response.ssl_deferred_auth_indicator))
			.taxes(ConvergeResponseMapper.toTaxMap(currencyCode, response.ssl_salestax).values())
			.build();

		// The updater, when given, receives the finished result before it is returned; because the
		// same instance is returned, any changes the updater makes are what the caller sees.
		if (updater != null) {
			updater.updateSearchResult(result);
		}

		return result;
	}

	/**
	 * Returns the response's terminal currency when it maps to a valid code, and otherwise returns
	 * the caller's default unchecked.
	 */
	protected static ECLCurrencyCode resolveCurrencyCode(ConvergeResponse response, ECLCurrencyCode defaultCurrencyCode) {
		ECLCurrencyCode responseCurrencyCode = ECLCurrencyCode.getCurrencyCodeFromString(response.ssl_terminal_currency);
		if (ECLCurrencyCode.isValidCurrencyCode(responseCurrencyCode)) {
			return responseCurrencyCode;
		} else {
			return defaultCurrencyCode;
		}
	}

	/**
	 * Matches a format's toString case-insensitively. Null input gives null without logging, while
	 * a string that matches no format is logged as an error and also gives null.
	 */
	private static ECLSignatureData.Format parseSignatureFormat(String s) {
		if (s == null) {
			return null;
		}

		for (ECLSignatureData.Format format : ECLSignatureData.Format.values()) {
			if (s.equalsIgnoreCase(format.toString())) {
				return format;
			}
		}

		commerceLogger.error(String.format("Invalid ECLSignatureData.Format %s", s));
		return null;
	}

	/**
	 * Decodes with flags 0 through the shared factory's Base64 helper. Any exception is logged and
	 * turned into null, so a bad image cannot abort building the search result.
	 */
	private static byte[] decodeBase64(String string) {
		try {
			return ECLCommerce.commerceFactories.getBase64().decode(string, 0);
		} catch (Exception e) {
			commerceLogger.error("decode exception", e);
		}
		return null;
	}

	/**
	 * Bitmap creation failures are logged and become null, the same way decodeBase64 handles them,
	 * so the search result is still built without a signature bitmap.
	 */
	private static Bitmap decodeBitmap(byte[] bytes) {
		try {
			return ECLCommerce.commerceFactories.getBitmapFactory().createBitmap(bytes);
		} catch (Exception e) {
			commerceLogger.error("createBitmap exception", e);
		}
		return null;
	}

	/**
	 * ssl_card_scheme takes precedence over ssl_card_short_description, and the chosen value is
	 * upper-cased before mapping. When both are empty, null is passed to toCardTenderScheme.
	 */
	private static ECLCardTenderScheme resolveCardScheme(ConvergeResponse response) {
		String value = null;
		if (!ECLStringUtil.isNullOrEmpty(response.ssl_card_scheme, false)) {
			value = response.ssl_card_scheme.toUpperCase();
		} else if (!ECLStringUtil.isNullOrEmpty(response.ssl_card_short_description, false)) {
			value = response.ssl_card_short_description.toUpperCase();
		}
		return ConvergeResponseMapper.toCardTenderScheme(value);
	}

	/**
	 * An IllegalArgumentException from fromText gives UNKNOWN, as do entry-mode types that have no
	 * case here; contactless is reported as MSD_PROXIMITY.
	 */
	private static ECLCardEntryType parseCardEntryType(String cardEntryModeString) {
		try {
			CardEntryModeType type = CardEntryModeType.fromText(cardEntryModeString);
			switch (type) {
				case KEYED:
					return ECLCardEntryType.MANUALLY_ENTERED;
				case SWIPED:
					return ECLCardEntryType.SWIPE;
				case CHIP:
					return ECLCardEntryType.EMV_CONTACT;
				case CONTACTLESS:
					return ECLCardEntryType.MSD_PROXIMITY;
				default:
					return ECLCardEntryType.UNKNOWN;
			}
		} catch (IllegalArgumentException e) {
			return ECLCardEntryType.UNKNOWN;
		}
	}

	/**
	 * Debit and both EBT types count as CARD tender just like credit; only parseCardType tells
	 * them apart, which the void and tip rules rely on.
	 */
	private static ECLTenderType parseTenderType(String cardTypeString) {
		try {
			ConvergeCardType type = ConvergeCardType.fromText(cardTypeString);
			switch (type) {
				case CREDITCARD:
				case DEBITCARD:
				case FOODSTAMP:
				case CASHBENEFIT:
					return ECLTenderType.CARD;
				case CASH:
					return ECLTenderType.CASH;
				case ELECTRONICCHECK:
					return ECLTenderType.ELECTRONICCHECK;
				default:
					return ECLTenderType.UNKNOWN;
			}
		} catch (IllegalArgumentException e) {
			return ECLTenderType.UNKNOWN;
		}
	}

	/**
	 * Cash and electronic-check records, as well as unrecognized text, have no card type and give
	 * UNKNOWN.
	 */
	private static ECLCardType parseCardType(String cardTypeString) {
		try {
			ConvergeCardType type = ConvergeCardType.fromText(cardTypeString);
			switch (type) {
				case CREDITCARD:
					return ECLCardType.CREDIT;
				case DEBITCARD:
					return ECLCardType.DEBIT;
				case FOODSTAMP:
					return ECLCardType.EBT_FOOD_STAMP;
				case CASHBENEFIT:
					return ECLCardType.EBT_CASH_BENEFIT;
				case CASH:
				case ELECTRONICCHECK:
				default:
					return ECLCardType.UNKNOWN;
			}
		} catch (IllegalArgumentException e) {
			return ECLCardType.UNKNOWN;
		}
	}

	/**
	 * Refunds require a sale-type or cash-advance transaction with an approved authorization
	 * result.
	 */
	private static boolean isRefundable(ECLTransactionType transactionType, ECLTransactionState state, ECLTransactionAuthorizationResult authResult) {
		
		boolean canRefundTransactionType = ECLTransactionType.isSale(transactionType) ||
				transactionType == ECLTransactionType.CASH_ADVANCE;
		
		return canRefundTransactionType && ECLTransactionAuthorizationResult.isApproved(authResult);
	}

	/**
	 * A void requires an approved sale, refund or cash advance, paid by credit card and not yet
	 * settled; debit, EBT and non-card tenders never qualify.
	 */
	private static boolean isVoidable(ECLTransactionType transactionType, ECLTenderType tenderType, ECLCardType cardType,
			ECLTransactionAuthorizationResult authResult, boolean settled) {
		
		boolean isTransactionVoidable =  ECLTransactionType.isSale(transactionType) ||
				ECLTransactionType.isRefund(transactionType) ||
				transactionType == ECLTransactionType.CASH_ADVANCE;
		boolean isCardVoidable = tenderType == ECLTenderType.CARD && cardType == ECLCardType.CREDIT;
		return isTransactionVoidable && isCardVoidable && ECLTransactionAuthorizationResult.isApproved(authResult) && !settled;
	}

	/**
	 * A tip adjustment requires an approved sale or pre-auth paid by credit card; unlike a void,
	 * it does not depend on settlement.
	 */
	private static boolean isTipAdjustable(ECLTransactionType transactionType, ECLTenderType tenderType, ECLCardType cardType,
			ECLTransactionAuthorizationResult authResult) {
		
		boolean isTransactionTipAdjustable = ECLTransactionType.isSaleOrPreAuth(transactionType);
		boolean isCardTipAdjustable = tenderType == ECLTenderType.CARD && cardType == ECLCardType.CREDIT;
		return isTransactionTipAdjustable && isCardTipAdjustable && ECLTransactionAuthorizationResult.isApproved(authResult);
	}

	/**
	 * Adds the MAC-failure flag only when the outcome is DECLINED and the debit response code maps
	 * to MAC_VALIDATION_FAILED; every other outcome is left unchanged.
	 */
	static void applyMacValidationFlag(ECLEmvCardTransactionOutcome result) {
		if (result.getAuthorizationResult() == ECLTransactionAuthorizationResult.DECLINED &&
				CommerceResultCode.fromCode(result.getDebitResponseCode()) == CommerceResultCode.MAC_VALIDATION_FAILED) {
			result.addProcessingResponseFlag(ECLTransactionProcessingResponseFlag.AUTH_REQUEST_MAC_VALIDATION_FAILED);
		}
	}

	/**
	 * Only approved responses are checked. The token-generation reply is checked first: any
	 * non-null value other than SUCCESS gives a generation failure and skips the store check.
	 * Otherwise, any non-null add-token reply other than Card Added or Card Updated gives a store
	 * failure. Null replies are not errors.
	 */
	private static ECCError validateTokenResponse(ConvergeResponse response, ECLResponseCode responseCode) {
		if(ECLResponseCode.isApproved(responseCode)) {
			String tokenResponse = response.ssl_token_response;
			if(tokenResponse != null && !successValue.equalsIgnoreCase(tokenResponse)) {
				return new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionTokenGenerationFailure);
			} else {
				String storeTokenResponse = response.ssl_add_token_response;
				if (storeTokenResponse != null && !cardAddedValue.equalsIgnoreCase(storeTokenResponse) && !cardUpdatedValue.equalsIgnoreCase(storeTokenResponse)) {
					return new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionStoreTokenFailure);
				}
			}
		}

		return null;
	}

	/**
	 * An absent or empty token gives no PanToken. The first build includes the expiration date; if
	 * it throws CommerceException, the error is logged and the same builder is rebuilt with a null
	 * expiration, and a failure on that second attempt gives null.
	 */
	private static ECLPanToken createPanToken(ConvergeResponse response) {
		String tokenValue = response.ssl_token;
		if (tokenValue == null || tokenValue.isEmpty()) {
			return null;
		}

		ECLPanToken.Builder builder = new ECLPanToken.Builder()
			.token(tokenValue)
			.provider(ECLPanTokenProviderType.CONVERGE)
			.type(ECLPanTokenType.PAN);
		try {
			return builder
				.tokenExpirationDate(response.ssl_exp_date)
				.build();
		} catch (CommerceException e) {
			commerceLogger.error("unexpected error creating ECLPanToken from Converge response");
		}
		// retry without the expiration date
		try {
			return builder
				.tokenExpirationDate(null)
				.build();
		} catch (ECLCommerceException e) {
			return null;
		}
	}

	/**
	 * Whitespace-only values also become null, while other strings are returned untrimmed, so "
	 * 123 " stays " 123 ".
	 */
	private static String emptyToNull(String field) {
		if (field == null || field.trim().isEmpty()) {
			return null;
		} else {
			return field;
		}
	}
	
	private static ECLIssuerScript createIssuerScript(String issuerScript) {
		return new ECLIssuerScript(issuerScript);
	}
	
	/**
	 * Only "y" in either case means keys must be updated; null or any other value gives false.
	 */
	private static boolean isKeyUpdateNeeded(String sslUpdateEmvKeys) {
		return "y".equalsIgnoreCase(sslUpdateEmvKeys);
	}
	
	/**
	 * Expects month/day/four-digit year followed by a 12-hour time with an AM/PM marker, in the US
	 * locale and the JVM's default time zone. A fresh formatter is created on each call because
	 * SimpleDateFormat is not thread-safe, and text that does not parse gives null.
	 */
	private static Date parseTransactionDate(String txnTime) {
		if (txnTime == null || txnTime.isEmpty()) {
			return null;
		}

		SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);
		Date parsedDate = null;
		try {
			parsedDate = dateFormat.parse(txnTime);
		} catch (ParseException e) {
			// continue with a null return value
		}

		return parsedDate;
	}

	private static ECLTransactionOutcome buildTransactionOutcome(ConvergeTransactionRequest request, ECLCurrencyCode currencyCode, ECLTenderType tenderType) {
		ECLTransactionOutcome.GenericBuilder<ECLTransactionOutcome.Builder> builder = new ECLTransactionOutcome.Builder();
		// The mapper's result wins; only when it gives UNKNOWN is the raw response code parsed as
		// a fallback.
		ECLTransactionAuthorizationResult authorizationResult =
			ConvergeResponseMapper.resolveAuthorizationResult(request.response);
		if (authorizationResult == ECLTransactionAuthorizationResult.UNKNOWN) {
			authorizationResult = parseAuthorizationResult(request.response.ssl_response_code);
		}

		String transactionId = null;
		// Prefers the client transaction id echoed in the response and falls back to the one sent
		// on the request when the response's id is null or empty.
		if (!ECLStringUtil.isNullOrEmpty(request.response.ssl_client_txn_id, true)) {
			transactionId = request.response.ssl_client_txn_id;
		} else {
			transactionId = request.ssl_client_txn_id;
		}

		return builder
			.authorizationResult(authorizationResult)
			.authorizationMode(ECLTransactionAuthorizationMode.ISSUER)
			.identifier(request.response.ssl_txn_id)
			.merchantTransactionReference(request.response.ssl_merchant_txn_id)
			.clientTransactionIdentifier(transactionId)
			.note(request.response.ssl_description)
			.date(parseTransactionDate(request.response.ssl_txn_time))
			.tenderType(tenderType)
			.invoiceNumber(request.response.ssl_invoice_number)
			.amountAuthorized(ECLMoneyUtil.convertStringToMoney(currencyCode, request.response.ssl_amount))
			.baseAmount(ECLMoneyUtil.convertStringToMoney(currencyCode, request.response.ssl_base_amount))
			.surchargeAmount(request.ssl_credit_surcharge_amount, ECLMoneyUtil.convertStringToMoney(currencyCode, request.response.ssl_credit_surcharge_amount))
			.serviceFeeAmount(ECLMoneyUtil.convertStringToMoney(currencyCode, request.response.ssl_service_fee_amount))
			.serviceFeeTransactionId(request.response.ssl_service_fee_txn_id)
			.serviceFeeTransactionApprovalCode(request.response.ssl_service_fee_approval_code)
			.serviceFeeTransactionDate(parseTransactionDate(request.response.ssl_service_fee_txn_time))
			.gratuity(ECLMoneyUtil.convertStringToMoney(currencyCode, request.response.ssl_tip_amount))
			.taxes(ConvergeResponseMapper.toTaxMap(currencyCode, request.response.ssl_salestax))
			.transactionType(ConvergeResponseMapper.toTransactionType(request.response.ssl_transaction_type))
			.build();
	}

	/**
	 * The code is trimmed and upper-cased, so " aa " gives APPROVED, "AP" gives PARTIALLY_APPROVED
	 * and "nd" gives DECLINED; any other code, as well as null or empty input, gives UNKNOWN.
	 */
	private static ECLTransactionAuthorizationResult parseAuthorizationResult(String code) {
		if (ECLStringUtil.isNullOrEmpty(code, true)) {
			return ECLTransactionAuthorizationResult.UNKNOWN;
		}

		ECLTransactionAuthorizationResult result = ECLTransactionAuthorizationResult.UNKNOWN;
		String normalizedCode = code.trim().toUpperCase();
		if (normalizedCode.compareTo("AA") == 0) {
			result = ECLTransactionAuthorizationResult.APPROVED;
		} else if (normalizedCode.compareTo("AP") == 0) {
			result = ECLTransactionAuthorizationResult.PARTIALLY_APPROVED;
		} else if (normalizedCode.compareTo("ND") == 0) {
			result = ECLTransactionAuthorizationResult.DECLINED;
		}

		return result;
	}

	@Override
	public ECLServerType getServerTypeBasedOnUrl(String urlString) {
		if (ECLStringUtil.isNullOrEmpty(urlString, true)) {
			return ECLServerType.DEMO;
		}

		if (urlString.startsWith("https://api.convergepay.com/VirtualMerchant/")) {
			return ECLServerType.PROD;
		}
		if (urlString.startsWith("https://prod-internal.gateway.example/VirtualMerchant/")) {
			return ECLServerType.PROD_INTERNAL;
		}
		if (urlString.startsWith("https://api.demo.convergepay.com/VirtualMerchantDemo/")) {
			return ECLServerType.DEMO;
		}
		if (urlString.startsWith("https://sandbox-internal.gateway.example/VirtualMerchantDemo/")) {
			return ECLServerType.DEMO_INTERNAL;
		}
		if (urlString.startsWith("https://preview.gateway.example/VirtualMerchantAlpha/")) {
			return ECLServerType.ALPHA;
		}
		if (urlString.startsWith("https://qa-sec.gateway.example/VirtualMerchantQA/")) {
			return ECLServerType.IT_ISEC_EXTERNAL;
		}
		if (urlString.startsWith("https://qa-sec.intranet.example/VirtualMerchantQA/")) {
			return ECLServerType.IT_ISEC_INTERNAL;
		}
		if (urlString.startsWith("https://qa-edge.intranet.example/VirtualMerchantQA/")) {
			return ECLServerType.IT_AFE_INTERNAL;
		}
		if (urlString.startsWith("https://qa-edge.gateway.example/VirtualMerchantQA/")) {
			return ECLServerType.IT_AFE_EXTERNAL;
		}
		if (urlString.startsWith("https://acceptance.intranet.example/VirtualMerchant/")) {
			return ECLServerType.UAT;
		}
		if (urlString.startsWith("https://acceptance.gateway.example/VirtualMerchant/")) {
			return ECLServerType.UAT_EXTERNAL;
		}
		if (urlString.startsWith("http://dev-host.intranet.example:8080/VirtualMerchant/")) {
			return ECLServerType.DEV;
		}
		if (urlString.startsWith("https://build-one.intranet.example/VirtualMerchant/")) {
			return ECLServerType.CI_01;
		}
		if (urlString.startsWith("https://build-edge.intranet.example/VirtualMerchant/")) {
			return ECLServerType.CI_AFE;
		}
		if (urlString.startsWith("https://load-testing.gateway.example/VirtualMerchant/")) {
			return ECLServerType.PERF_TEST;
		}
		if (urlString.startsWith("https://preview-edge.gateway.example/VirtualMerchantAlpha/")) {
			return ECLServerType.IT_ALPHA_AFE_EXTERNAL;
		}

		return ECLServerType.DEMO;
	}

	/**
	 * Server types not listed here give null; CONVERGE_SIMULATOR gives the converge.simulator.url
	 * system property.
	 */
	@Override
	public String getServerUrl(ECLServerType serverType) {
		String url;

		// Every fixed URL here ends in "/" and matches a prefix checked in
		// getServerTypeBasedOnUrl, so a change to one of them has to be made in both methods; a
		// null serverType makes the switch throw NullPointerException.
		switch (serverType) {
			case PROD:
				url = "https://api.convergepay.com/VirtualMerchant/";
				break;
			case PROD_INTERNAL:
				url = "https://prod-internal.gateway.example/VirtualMerchant/";
				break;
			case DEMO:
				url = "https://api.demo.convergepay.com/VirtualMerchantDemo/";
				break;
			case DEMO_INTERNAL:
				url = "https://sandbox-internal.gateway.example/VirtualMerchantDemo/";
				break;
			case ALPHA:
				url = "https://preview.gateway.example/VirtualMerchantAlpha/";
				break;
			case IT_ALPHA_AFE_EXTERNAL:
				url = "https://preview-edge.gateway.example/VirtualMerchantAlpha/";
				break;
			case IT_ISEC_INTERNAL:
				url = "https://qa-sec.intranet.example/VirtualMerchantQA/";
				break;
			case IT_ISEC_EXTERNAL:
				url = "https://qa-sec.gateway.example/VirtualMerchantQA/";
				break;
			case IT_AFE_INTERNAL:
				url = "https://qa-edge.intranet.example/VirtualMerchantQA/";
				break;
			case IT_AFE_EXTERNAL:
				url = "https://qa-edge.gateway.example/VirtualMerchantQA/";
				break;
			case UAT:
				url = "https://acceptance.intranet.example/VirtualMerchant/";
				break;
			case UAT_EXTERNAL:
				url = "https://acceptance.gateway.example/VirtualMerchant/";
				break;
			case DEV:
				url = "http://dev-host.intranet.example:8080/VirtualMerchant/";
				break;
			case CI_01:
				url = "https://build-one.intranet.example/VirtualMerchant/";
				break;
			case CI_AFE:
				url = "https://build-edge.intranet.example/VirtualMerchant/";
				break;
			case PERF_TEST:
				url = "https://load-testing.gateway.example/VirtualMerchant/";
				break;
			case CONVERGE_SIMULATOR:
				// A gateway on this machine, named by the setting (a base URL ending in "/").
				url = System.getProperty("converge.simulator.url");
				break;
			default:
				url = null;
				break;
		}

		return url;
	}

	@Override
	public boolean isServerExternal(ECLServerType serverType) {
		// EnumSet.contains gives false for null, so a null server type counts as not external.
		return externalServerTypes.contains(serverType);
	}
}
