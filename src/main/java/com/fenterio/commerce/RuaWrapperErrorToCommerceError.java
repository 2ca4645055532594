/*
 * Translates a RUA wrapper error into the SDK's commerce error with a single switch over the
 * wrapper code. The mapping is many to one, so the resulting code alone cannot show which wrapper
 * code produced it. Only the code is carried into the new error.
 */
package com.fenterio.commerce;

import com.fenterio.terminal.roam.error.RuaWrapperError;

/**
 * Maps a RUA wrapper error to an ECLCommerceError by its code; a code with no match, and a null
 * error, give the generic card reader error.
 */
class RuaWrapperErrorToCommerceError {

	public static ECLCommerceError convert(RuaWrapperError error) {
		if (error == null) {
			return new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderError);
		}

		ECLCommerceError.Codes code;
		// Several wrapper codes share a target. CardNotYetValid, InvalidTrackData and
		// CardDataInvalid all give ECLCardReaderCardDataInvalid.
		switch (error.getCode()) {
			case InvalidOperationParameters:		{ code = ECLCommerceError.Codes.ECLIllegalArgument; break; }
			case Timeout:							{ code = ECLCommerceError.Codes.ECLCardReaderTimeOut; break; }
			case DeviceNotConnected:				{ code = ECLCommerceError.Codes.ECLCardReaderNotConnected; break; }
			case IoError:							{ code = ECLCommerceError.Codes.ECLCardReaderCommunicationProblem; break; }
			case DeviceNotPaired:					{ code = ECLCommerceError.Codes.ECLCardReaderNotPaired; break; }
			case DeviceFailedToPair:				{ code = ECLCommerceError.Codes.ECLDeviceFailedToPair; break; }
			case DevicePairingNotSupported:			{ code = ECLCommerceError.Codes.ECLDevicePairingNotSupported; break; }
			// A pairing that is already running is reported as a general operation in progress,
			// not with a pairing-specific code.
			case PairingInProgress:					{ code = ECLCommerceError.Codes.ECLCardReaderOperationInProgress; break; }
			case DeviceSearchInProgress:			{ code = ECLCommerceError.Codes.ECLCardReaderSearchInProgress; break; }
			// Being already connected is reported as a failure to connect.
			case AlreadyConnected:					{ code = ECLCommerceError.Codes.ECLCardReaderCannotConnect; break; }
			case DeviceAlreadyPaired:				{ code = ECLCommerceError.Codes.ECLDeviceAlreadyPaired; break; }
			case BadRead:							{ code = ECLCommerceError.Codes.ECLCardReaderFailedToReadCard; break; }
			case CancelledOnDevice:					{ code = ECLCommerceError.Codes.ECLCardReaderCanceled; break; }
			case CardExpired:						{ code = ECLCommerceError.Codes.ECLTransactionExpiredCard; break; }
			case CardMustBeRemoved:					{ code = ECLCommerceError.Codes.ECLTransactionCardNeedsRemoval; break; }
			case CardNotYetValid:					{ code = ECLCommerceError.Codes.ECLCardReaderCardDataInvalid; break; }
			// Both encryption failures fall through to one encryption error, and that includes the
			// failure to retrieve the KSN.
			case EncryptionFailure:
			case EncryptionFailureToRetrieveKsn:	{ code = ECLCommerceError.Codes.ECLCardReaderEncryptionFailure; break; }
			case InvalidTrackData:					{ code = ECLCommerceError.Codes.ECLCardReaderCardDataInvalid; break; }
			case MaxReadAttemptsExceeded:			{ code = ECLCommerceError.Codes.ECLCardReaderMaxCardReadsExceeded; break; }
			case BatteryLow:						{ code = ECLCommerceError.Codes.ECLCardReaderBatteryLow; break; }
			case ApplicationListEmpty:				{ code = ECLCommerceError.Codes.ECLTransactionEmvApplicationFailed; break; }
			case CardApplicationBlocked:			{ code = ECLCommerceError.Codes.ECLTransactionCardApplicationBlocked; break; }
			// A blocked card is reported the same way as a card that must be removed.
			case CardBlocked:						{ code = ECLCommerceError.Codes.ECLTransactionCardNeedsRemoval; break; }
			case CardDataInvalid:					{ code = ECLCommerceError.Codes.ECLCardReaderCardDataInvalid; break; }
			case CardNotSupported:					{ code = ECLCommerceError.Codes.ECLTransactionCardNotSupported; break; }
			case CardRemoved:						{ code = ECLCommerceError.Codes.ECLTransactionCardRemoved; break; }
			case CardEntryMethodNotSupported:		{ code = ECLCommerceError.Codes.ECLCardReaderUnsupportedCardEntryType; break; }
			case KeysInvalid:						{ code = ECLCommerceError.Codes.ECLCardReaderInvalidConfigurationForUpdatingKeys; break; }
			case RuaNotInitialized:					{ code = ECLCommerceError.Codes.ECLCardReaderNotInitialized; break; }
			case ConfigurationUpdateFailed:			{ code = ECLCommerceError.Codes.ECLCardReaderConfigurationUpdateFailed; break; }
			// A download error and a failed firmware update both fall through to the needs-update
			// code.
			case DownloadError:
			case FirmwareUpdateFailed:				{ code = ECLCommerceError.Codes.ECLCardReaderNeedsUpdate; break; }
			case ModelNotSupported:					{ code = ECLCommerceError.Codes.ECLCardReaderModelNotSupported; break; }
			case CardholderVerificationFailed:		{ code = ECLCommerceError.Codes.ECLTransactionCardholderVerificationFailed; break; }
			case CardholderVerificationNotSpecified: { code = ECLCommerceError.Codes.ECLTransactionCardholderVerificationNotSpecified; break; }
			// Any wrapper code not listed above gets the generic reader error here, including any
			// constant added to the enum later.
			default:								{ code = ECLCommerceError.Codes.ECLCardReaderError; break; }
		}

		return new ECLCommerceError(code);
	}
}
