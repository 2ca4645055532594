/*
 * Maps an IngenicoRbaWrapperError to an ECLCommerceError in up to three stages. A null error gives
 * the generic card-reader error straight away. Otherwise the error code is first matched against
 * named enum constants, and codes not named there are tried by ordinal. If the code is still
 * unmapped, the error's subclass chooses a broad category, with ECLCardReaderError as the last
 * fallback. Each call builds a new ECLCommerceError and leaves its argument unchanged.
 */
package com.fenterio.commerce;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

class RBAWrapperErrorToCommerceError {

	public static ECLCommerceError convert(IngenicoRbaWrapperError error) {
		// A null error is reported as the generic card-reader error rather than rejected.
		if(error == null) {
			return new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderError);
		}

		ECLCommerceError.Codes code;
		// Several wrapper codes share one commerce code, so the mapping is not reversible; a
		// commerce code cannot tell which wrapper code produced it.
		switch(error.getCode()) {
			case ERROR: 	{ code = ECLCommerceError.Codes.ECLCardReaderError; break; }
			case UNSUPPORTED_FEATURE: 	{ code = ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature; break; }
			case NOT_CONNECTED: 	{ code = ECLCommerceError.Codes.ECLCardReaderNotConnected; break; }
			case UNAVAILABLE: 		{ code = ECLCommerceError.Codes.ECLCardReaderUnavailable; break; }
			case NOT_PAIRED: 		{ code = ECLCommerceError.Codes.ECLCardReaderNotPaired; break; }
			case USER_CANCELLED: 	{ code = ECLCommerceError.Codes.ECLCardReaderCanceled; break; }
			case CAN_NOT_CONNECT: 	{ code = ECLCommerceError.Codes.ECLCardReaderCannotConnect; break; }
			case INVALID_MESSAGE: 	{ code = ECLCommerceError.Codes.ECLCardReaderInvalidMessage; break; }
			case COMMUNICATION_ERROR: 	{ code = ECLCommerceError.Codes.ECLCardReaderCommunicationProblem; break; }
			case ENCRYPTION_FAILURE: 	{ code = ECLCommerceError.Codes.ECLCardReaderEncryptionFailure; break; }
			case NO_CARD_READ: 			{ code = ECLCommerceError.Codes.ECLCardReaderFailedToReadCard; break; }
			case NOT_INITIALIZED: 		{ code = ECLCommerceError.Codes.ECLCardReaderNotInitialized; break; }
			// DECLINED and ODA_FAILURE both surface as ECLTransactionDeclined.
			case DECLINED: 				{ code = ECLCommerceError.Codes.ECLTransactionDeclined; break; }
			case ODA_FAILURE: 			{ code = ECLCommerceError.Codes.ECLTransactionDeclined; break; }
			case SIGNATURE_ERROR: 		{ code = ECLCommerceError.Codes.ECLCardReaderSignatureError; break; }
			case PIN_NO_ACCOUNT_SELECTED: 	{ code = ECLCommerceError.Codes.ECLCardReaderPinNoAccount; break; }
			case PIN_ACCOUNT_MISMATCH: 		{ code = ECLCommerceError.Codes.ECLCardReaderPinAccountMismatch; break; }
			case PIN_INVALID_KEY_INDEX: 	{ code = ECLCommerceError.Codes.ECLCardReaderPinInvalidKeyIndex; break; }
			// A blocked card is reported as needing removal, not as a separate blocked code.
			case CARD_BLOCKED: 				{ code = ECLCommerceError.Codes.ECLTransactionCardNeedsRemoval; break; }
			case CARDS_NOT_ACCEPTED: 		{ code = ECLCommerceError.Codes.ECLCardReaderCannotAcceptCards; break; }
			// INVALID_AMOUNT, INVALID_ACCOUNT_TYPE, INVALID_ATTACHED_STATUS and NO_MATCHING_ENTRY
			// all become ECLCardReaderInvalidPrompt.
			case INVALID_AMOUNT: 			{ code = ECLCommerceError.Codes.ECLCardReaderInvalidPrompt; break; }
			case INVALID_ACCOUNT_TYPE: 		{ code = ECLCommerceError.Codes.ECLCardReaderInvalidPrompt; break; }
			case PIN_TOO_SHORT: 			{ code = ECLCommerceError.Codes.ECLCardReaderPinTooShort; break; }
			case PIN_REQUEST_DECLINED: 		{ code = ECLCommerceError.Codes.ECLCardReaderPinRequestDeclined; break; }
			case INVALID_ATTACHED_STATUS: 	{ code = ECLCommerceError.Codes.ECLCardReaderInvalidPrompt; break; }
			case NO_MATCHING_ENTRY: 		{ code = ECLCommerceError.Codes.ECLCardReaderInvalidPrompt; break; }
			case COMMAND_DECLINED: 			{ code = ECLCommerceError.Codes.ECLCardReaderFormDeclined; break; }
			case EXCESSIVE_AMOUNT: 			{ code = ECLCommerceError.Codes.ECLCardReaderAmountTooLarge; break; }
			case INSUFFICIENT_AMOUNT: 		{ code = ECLCommerceError.Codes.ECLCardReaderAmountTooSmall; break; }
			case CARD_REMOVED: 				{ code = ECLCommerceError.Codes.ECLTransactionCardRemoved; break; }
			// CARD_NOT_SUPPORTED here and UNSUPPORTED_CARD further down map to the same
			// ECLTransactionCardNotSupported.
			case CARD_NOT_SUPPORTED: 		{ code = ECLCommerceError.Codes.ECLTransactionCardNotSupported; break; }
			// INVALID_CARD_DATA and INVALID_TRANSACTION_DATA both map to
			// ECLCardReaderCardDataInvalid.
			case INVALID_CARD_DATA: 		{ code = ECLCommerceError.Codes.ECLCardReaderCardDataInvalid; break; }
			case INVALID_TRANSACTION_DATA: 	{ code = ECLCommerceError.Codes.ECLCardReaderCardDataInvalid; break; }
			case CARD_APPLICATION_BLOCKED: 	{ code = ECLCommerceError.Codes.ECLTransactionCardApplicationBlocked; break; }
			case CARD_APPLICATION_EXPIRED: 	{ code = ECLCommerceError.Codes.ECLTransactionCardApplicationExpired; break; }
			case EMV_APPLICATION_BLOCKED: 	{ code = ECLCommerceError.Codes.ECLTransactionEmvApplicationBlocked; break; }
			case CARDHOLDER_VERIFICATION_FAILED: 	{ code = ECLCommerceError.Codes.ECLTransactionCardholderVerificationFailed; break; }
			case CARDHOLDER_VERIFICATION_NOT_SPECIFIED: { code = ECLCommerceError.Codes.ECLTransactionCardholderVerificationNotSpecified; break; }
			case FORM_NOT_SUPPORTED: 		{ code = ECLCommerceError.Codes.ECLCardReaderFormTypeNotSupported; break; }
			case KEYS_UPDATE_NOT_PROVIDED: 	{ code = ECLCommerceError.Codes.ECLCardReaderKeysUpdateNotProvided; break; }
			case WRITE_KEYS_FILE_FAILED: 	{ code = ECLCommerceError.Codes.ECLCardReaderWriteKeysFileFailed; break; }
			case CONFIGURATION_UPDATE_FAILED: 	{ code = ECLCommerceError.Codes.ECLCardReaderConfigurationUpdateFailed; break; }
			case CANNOT_RECONNECT: 			{ code = ECLCommerceError.Codes.ECLCardReaderCannotReconnect; break; }
			case MAX_CARD_READS_EXCEEDED: 	{ code = ECLCommerceError.Codes.ECLCardReaderMaxCardReadsExceeded; break; }
			case MODEL_NOT_SUPPORTED: 		{ code = ECLCommerceError.Codes.ECLCardReaderModelNotSupported; break; }
			case PAYMENT_APPLICATION_OUT_OF_DATE: 	{ code = ECLCommerceError.Codes.ECLCardReaderPaymentApplicationOutOfDate; break; }
			case MAC_VALUE_CALCULATION_FAILURE: 	{ code = ECLCommerceError.Codes.ECLCardReaderMacValueCalculationFailure; break; }
			case MAC_VALUE_CALCULATION_ERROR_DUE_TO_SERVICE_APP: { code = ECLCommerceError.Codes.ECLCardReaderMacValueCalculationSecurityAppError; break; }
			case MAC_VALUE_VERIFICATION_FAILURE: 	{ code = ECLCommerceError.Codes.ECLCardReaderMacValueVerificationFailure; break; }
			case MAC_VALUE_CALCULATION_SECURITY_KEY_NOT_LOADED: 	{ code = ECLCommerceError.Codes.ECLCardReaderMacValueCalculationSessionKeyNotLoaded; break; }
			case MAC_VALUE_CALCULATION_SECURITY_KEY_LENGTH_INVALID: { code = ECLCommerceError.Codes.ECLCardReaderMacValueCalculationSessionKeyLengthInvalid; break; }
			case PIN_SESSION_KEY_LOAD_FAILURE: 	{ code = ECLCommerceError.Codes.ECLCardReaderPinSessionKeyLoadFailure; break; }
			case MAC_SESSION_KEY_LOAD_FAILURE: 	{ code = ECLCommerceError.Codes.ECLCardReaderMacSessionKeyLoadFailure; break; }
			case REFRESH_STATUS_NOT_ALLOWED: 	{ code = ECLCommerceError.Codes.ECLCardReaderRefreshStatusNotAllowed; break; }
			case DAILY_REBOOT_TIME_ALREADY_SET_OR_CLEAR_WITHOUT_SET: { code = ECLCommerceError.Codes.ECLCardReaderDailyRebootTimeAlreadySet; break; }
			case DAILY_REBOOT_TIME_INVALID_FORMAT_OR_OUT_OF_RANGE: 	 { code = ECLCommerceError.Codes.ECLCardReaderDailyRebootTimeInvalid; break; }
			case DAILY_REBOOT_TIME_NOT_SUPPORTED_FOR_DEVICE_TYPE: 	 { code = ECLCommerceError.Codes.ECLCardReaderDailyRebootTimeNotSupportedForDevice; break; }
			case DEVICE_TRANSACTION_TYPE_NOT_SUPPORTED: 	{ code = ECLCommerceError.Codes.ECLCardReaderTransactionTypeNotSupported; break; }
			case BMS_CONFIGURATION_UPDATE_FAILED: 	{ code = ECLCommerceError.Codes.ECLCardReaderBmsConfigurationUpdateFailed; break; }
			case BMS_CONFIGURATION_UPDATE_FAILED_INVALID_CREDENTIALS: 	{ code = ECLCommerceError.Codes.ECLCardReaderBmsConfigurationUpdateFailedInvalidCredentials; break; }
			case TIMEOUT: 			{ code = ECLCommerceError.Codes.ECLCardReaderTimeOut; break; }
			case UNSUPPORTED_CARD: 	{ code = ECLCommerceError.Codes.ECLTransactionCardNotSupported; break; }
			case INVALID_DEVICE: 	{ code = ECLCommerceError.Codes.ECLCardReaderInvalidDevice; break; }
			// Reached only for enum constants not named in a case above.
			default: {
				// remaining cancel and missing-signature codes, matched by ordinal
				switch(error.getCode().ordinal()) {
					// Ordinals are positions in the code enum's declaration order. Adding,
					// removing or reordering constants before these positions changes which codes
					// the cases catch, while the named cases above are unaffected. For example, an
					// unnamed code at ordinal 36 becomes ECLCardReaderCanceled, and one at ordinal
					// 23 becomes ECLCardReaderNoSignatureData.
					case 12:
					case 13:
					case 24:
					case 25:
					case 30:
					case 36:
					case 48: 	{ code = ECLCommerceError.Codes.ECLCardReaderCanceled; break; }
					case 23: 	{ code = ECLCommerceError.Codes.ECLCardReaderNoSignatureData; break; }
					// Any other ordinal leaves code null, so the subclass checks below decide the
					// result.
					default:	{ code = null; break; }
				}
				// Leaves the outer switch after the inner one has set code.
				break;
			}
		}

		// Subclass checks run in this order and the first match wins. For example, an unnamed code
		// with ordinal 40 carried by a CommunicationError becomes
		// ECLCardReaderCommunicationProblem.
		if(code == null) {
			if(error instanceof IngenicoRbaWrapperError.CardReadError) {
				code = ECLCommerceError.Codes.ECLCardReaderFailedToReadCard;
			} else if(error instanceof IngenicoRbaWrapperError.CommunicationError) {
				code = ECLCommerceError.Codes.ECLCardReaderCommunicationProblem;
			} else if(error instanceof IngenicoRbaWrapperError.ConfigurationError) {
				code = ECLCommerceError.Codes.ECLCardReaderNotInitialized;
			} else if(error instanceof IngenicoRbaWrapperError.DeviceError) {
				code = ECLCommerceError.Codes.ECLCardReaderUnavailable;
			} else if(error instanceof IngenicoRbaWrapperError.AmountVerificationError) {
				code = ECLCommerceError.Codes.ECLCardReaderAmountVerificationError;
			} else if(error instanceof IngenicoRbaWrapperError.ApplicationSelectionError) {
				code = ECLCommerceError.Codes.ECLTransactionEmvApplicationFailed;
			} else {
				code = ECLCommerceError.Codes.ECLCardReaderError;
			}
		}

		return new ECLCommerceError(code);
	}
}
