/*
 * Models commerce-specific failures as an error object that holds one code from a large
 * enumeration, plus any nested errors kept by the ECCError base class. Callers build instances
 * through the two static error factories, which create the object from a code and then attach
 * child errors. When reading JSON, Jackson builds them through the creator constructor instead,
 * and only the code and nestedErrors properties take part in JSON. The query helpers inspect
 * either this error's own code or a list of errors, and two of them descend recursively into
 * ECLTransactionValidationFail wrappers to look at the children. Display strings come from each
 * constant's position and name, so the declaration order of the codes is part of the observable
 * output.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;
import com.fenterio.commerce.datatype.annotation.SupportedSince;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIncludeProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Extension of ECCError for Commerce Error Codes
 */
@JsonIncludeProperties({"code", "nestedErrors" })
@CsdkApiChange(type = ECLApiChangeType.Update, version = "7.1.0")
public class ECLCommerceError extends ECCError {

    /**
     * Enumeration of Commerce Error Codes
     */
    public enum Codes {
        // General Errors.
        ECLNone,
        /**
         * Declaration order fixes each constant's ordinal, which getDisplayCode returns as the
         * numeric display code: ECLNone is 0 and this constant is 1. Inserting a constant above
         * another renumbers every code below it. Adding after the final constant keeps every
         * existing number; adding just before it shifts only ECLCardReaderUnknownError.
         */
        ECLOperationNotSupported,
        ECLSetCredentialFail,
        ECLSetCredentialFailUnsettledTransaction,

        // Transaction Errors.
        ECLTransactionDeclined,
        ECLTransactionNotCommitted,
        ECLTransactionNotApproved,
        ECLTransactionVoid,
        ECLTransactionCanceled,
        ECLTransactionUnsupportedTender,
        ECLTransactionUnimplemented,
        ECLTransactionUnavailable,
        ECLTransactionPropertyFailure,
        ECLTransactionFailure,
        ECLTransactionUnsupportedTransactionType,
        ECLTransactionTokenGenerationFailure,
        ECLTransactionStoreTokenFailure,
        ECLTransactionInvalidToken,
        /**
         * One of the two codes areAllSignatureErrors accepts directly, the other being
         * ECLTransactionValidationSignatureSmall. Renaming or removing either changes which error
         * lists that method treats as purely signature problems.
         */
        ECLTransactionSignatureRejected,
        /**
         * First of four voice-referral codes that findVoiceReferralError matches. The other three
         * are the VoiceReferralTooLong, TooShort and WrongCharacters validation codes further
         * down.
         */
        ECLTransactionVoiceReferralRejected,
        ECLTransactionReceiptFailure,
        ECLTransactionReceiptNotSent,
        ECLTransactionResponseWrongRecipient,
        ECLTransactionRequestBad,
        ECLTransactionInsufficientCash,
        ECLTransactionUnsupportedCash,

        // Transaction Search Errors.
        ECLTransactionSearchCanceled,
        ECLTransactionSearchResponseBad,
        ECLTransactionSearchResponseWrongRecipient,
        ECLTransactionSearchRequestBad,
        ECLTransactionSearchFailure,

        // Pre-send Validation Errors.
        ECLTransactionAlreadyCompleted,
        ECLTransactionAlreadyStarted,
        ECLTransactionOtherTransactionBeingProcessed,
        ECLTransactionNoneInProgress,
        ECLTransactionBluetoothOff,
        /**
         * areAllSignatureErrors and findVoiceReferralError look inside the nested errors only of
         * errors carrying this code. The nested errors of an error with any other code are never
         * examined by those methods.
         */
        ECLTransactionValidationFail, // this is the catch-all error that has nested errors.
        // Field specific validation errors
        ECLTransactionValidationCardNumberTooLong,
        ECLTransactionValidationSecurityCodeTooLong,
        /**
         * Accepted alongside ECLTransactionSignatureRejected by areAllSignatureErrors, so a list
         * made only of these two codes counts as signature-only.
         */
        ECLTransactionValidationSignatureSmall,
        ECLTransactionValidationUnsupportedTransaction,
        // Transaction Validation - Ensuring Transaction Properties are Appropriate for the
        // Requested Command.
        ECLTransactionValidationWrongCurrency,
        ECLTransactionValidationStartDateAfterEnd,
        ECLTransactionValidationDateRangeTooWide,
        ECLTransactionValidationLastFourWrongLength,
        ECLTransactionValidationFirstSixWrongLength,
        ECLTransactionValidationHasTransactionId,
        ECLTransactionValidationRequiresTransactionDate,
        ECLTransactionValidationHasCardNumber,
        ECLTransactionValidationMissingAmount,
        ECLTransactionSignatureMissing,
        ECLTransactionSignatureNotVerified,
        /**
         * Matched by findVoiceReferralError, together with the next two codes and
         * ECLTransactionVoiceReferralRejected.
         */
        ECLTransactionValidationVoiceReferralTooLong,
        ECLTransactionValidationVoiceReferralTooShort,
        ECLTransactionValidationVoiceReferralWrongCharacters,
        // Account and terminal configuration specific pre-send validations.
        ECLTransactionValidationRequired,
        ECLTransactionValidationNotAvailable,
        ECLTransactionReceiptValidationNoPhoneNumber,
        ECLTransactionReceiptValidationNoEmailAddress,
        ECLTransactionReceiptValidationNoPrinterName,
        ECLTransactionReceiptValidationUnsupportedOutputType,
        // Response Validations.
        ECLTransactionUnsupportedCurrency,
        ECLTransactionUninitializedDefaultCurrencyCode,

        ECLTransactionAmountInvalid,
        ECLTransactionAmountDoesNotApply,
        ECLTransactionAmountNotConfirmed,
        ECLTransactionTaxAmountExceedsBaseAmount,

        ECLTransactionEmvApplicationBlocked,
        ECLTransactionEmvApplicationFailed,
        ECLTransactionClientNeedsUpdate,
        ECLTransactionInProgress,
        ECLTransactionIncorrectContinuation,
        ECLTransactionFormTypeNotSupported,
        ECLTransactionLoginBusy,
        ECLTransactionReversalFailed,

        ECLTransactionOfflineNotSupported,
        ECLTransactionCardRemoved,
        ECLTransactionCardNeedsRemoval,
        ECLTransactionCardNotSupported,
        ECLTransactionCardApplicationBlocked,
        ECLTransactionCardApplicationExpired,
        ECLTransactionCardholderVerificationFailed,
        ECLTransactionCardholderVerificationNotSpecified,
        ECLTransactionInvalidCredentials,
        ECLTransactionInvalidTerminalConfiguration,
        ECLTransactionWrongRecipient,
        ECLTransactionResponseBad,
        ECLTransactionInvalidTransactionRequest,
        ECLTransactionInvalidTransactionForAccount,
        ECLTransactionSignatureServerRejected,
        ECLTransactionCardReaderNoneAvailable,
        ECLTransactionCardReaderMultipleAvailable,
        ECLTransactionFailedDueToRule,
        ECLTransactionEmailInvalid,
        ECLTransactionEmailNotConfigured,
        ECLTransactionTipNotAllowedForAccount,
        ECLTransactionInvalidCardNumber,
        ECLTransactionInvalidExpiry,
        ECLTransactionMissingCvv2,
        ECLTransactionInvalidCvv2,
        ECLTransactionInvalidCardPresentIndicator,
        ECLTransactionDescriptionLimitExceeded,
        ECLTransactionSignatureCancelled,
        ECLTransactionRequiresPin,
        ECLTransactionAvsZipCharLimitExceeded,
        ECLTransactionAvsAddressCharLimitExceeded,
        ECLTransactionMerchantReferenceIdCharLimitExceeded,
        ECLTransactionFieldTooLong,
        ECLTransactionSessionKeyRetrievalFailed,
        ECLTransactionInvalidPaymentType,
        ECLTransactionInvalidAccountType,
        ECLTransactionMoneyTransferOctNotSupported,
        ECLTransactionOctRefNumberNotSet,
        ECLTransactionOctRefNumberTooLong,
        ECLTransactionOctNotEligible,
        ECLTransactionInvalidLaneNumber,
        ECLTransactionServiceFeeNotSupportChangeCard,
        ECLTransactionPreAuthNotSupportedForServiceFeeEnabledTerminal,
        ECLTransactionForceSaleNotSupportedForServiceFeeEnabledTerminal,
        ECLTransactionPreAuthCompleteExceedsOriginalAmount,
        ECLTransactionInvalidTransactionId,
        ECLTransactionTipAmountNotSet,
        ECLTransactionTipAmountInvalid,
        ECLTransactionInvalidDestinationZipCode,
        ECLTransactionInvalidShipFromZipCode,
        ECLTransactionLevel3TaxAmountIncorrect,
        ECLTransactionOctFundingNotSupported,
        ECLTransactionReceiptNotSupportedForOctFunding,
        ECLTransactionDuplicated,
        ECLTransactionDebitNetworkUnavailable,
        ECLTransactionExpiredCard,
        ECLTransactionBatchCloseFailure,
        ECLTransactionBatchCloseNoTransaction,
        ECLTransactionNetworkUnavailable,
        ECLTransactionMissingOriginalTransactionId,
        ECLTransactionTipAdjustNotSupported,
        ECLTransactionTaxNotAllowedForAccount,
        ECLTransactionInvalidHealthcareAmountCalculation,
        ECLTransactionInvalidTotalAmountForHealthcare,
        /**
         * The SupportedSince and CsdkApiChange annotations on constants only attach metadata.
         * Ordinals, and therefore display codes, follow declaration position alone.
         */
        @SupportedSince (Version = "5.2.0") ECLTransactionCashAdvanceNotSupported,
        @SupportedSince (Version = "5.2.0") ECLTransactionCashAdvanceDoesNotAllowManualCardEntry,
        @SupportedSince (Version = "5.7.0") ECLTransactionFoodStampNotSupported,
        @SupportedSince (Version = "5.7.0") ECLTransactionCashBenefitNotSupported,
        ECLTransactionOnlyAllowsTotalAmount,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "5.8.0")
        ECLBatchRetrievalFailure,

        // Printer Errors.
        ECLPrinterOffline,
        ECLPrinterCoverOpen,
        ECLPrinterPaperEmpty,
        ECLPrinterUnableToOpenPort,
        ECLPrinterPortTimeOut,
        ECLPrinterCommunicationFailure,
        ECLPrinterBadFormatting,

        // SDK Operation Errors.
        ECLCardReaderNotConnected,
        ECLCardReaderMustFind,
        ECLCardReaderCannotConfigure,
        ECLCardReaderCannotConnect,
        ECLCardReaderConnectTimeout,
        ECLCardReaderCannotSelect,
        /**
         * containsDisconnectError treats this as a connection loss as well, not only the codes
         * whose names mention disconnecting.
         */
        ECLCardReaderCommunicationProblem,
        ECLCardReaderNoneSelected,
        ECLCardReaderRebootRequired,
        ECLCardReaderRebootAutomatic,
        ECLCardReaderUnavailable,
        ECLCardReaderFailedToReadCard,
        ECLCardReaderAudioVolumeTooLow,
        ECLCardReaderError,
        ECLCardReaderNotInitialized,
        ECLCardReaderCannotInitialize,
        ECLCardReaderDisconnecting,
        ECLCardReaderDisconnected,
        ECLCardReaderUpdating,
        ECLCardReaderUpdatingKeys,
        ECLCardReaderNoCard,
        ECLCardReaderTerminated,
        ECLCardReaderNeedsUpdate,
        ECLCardReaderEncryptionFailure,
        ECLCardReaderCanceled,
        ECLCardReaderInvalidPrompt,
        ECLCardReaderNoSignatureData,
        ECLCardReaderSignatureError,

        ECLCardReaderNotPaired,
        ECLCardReaderPinAccountMismatch,
        ECLCardReaderPinNoAccount,
        ECLCardReaderPinInvalidKeyIndex,
        ECLCardReaderPinTooShort,
        ECLCardReaderPinRequestDeclined,

        ECLCardReaderIsResetting,
        ECLCardReaderInvalidMessage,
        ECLCardReaderFormTypeNotSupported,
        ECLCardReaderFormDeclined,
        ECLCardReaderFormError,
        ECLCardReaderAmountVerificationError,
        ECLCardReaderAmountTooLarge,
        ECLCardReaderAmountTooSmall,
        ECLCardReaderKeysUpdateNotProvided,
        ECLCardReaderWriteKeysFileFailed,
        ECLCardReaderTimeOut,
        ECLCardReaderCannotAcceptCards,
        ECLCardReaderCardDataInvalid,
        ECLCardReaderUnsupportedFeature,

        ECLCardReaderSearchInProgress,
        ECLCardReaderEmvTlvTranslationFailure,
        ECLCardReaderConfigurationUpdateFailed,
        @SupportedSince(Version = "5.2.0") ECLCardReaderConfigurationUpdateInvalid,
        @SupportedSince(Version = "5.2.0") ECLCardReaderConfigurationUpdateInvalidHost,
        @SupportedSince(Version = "5.2.0") ECLCardReaderConfigurationUpdateInvalidDns1,
        @SupportedSince(Version = "5.2.0") ECLCardReaderConfigurationUpdateInvalidDns2,
        @SupportedSince(Version = "5.2.0") ECLCardReaderConfigurationUpdateInvalidGateway,
        @SupportedSince(Version = "5.2.0") ECLCardReaderConfigurationUpdateInvalidIpAddress,
        @SupportedSince(Version = "5.2.0") ECLCardReaderConfigurationUpdateInvalidNetMask,
        @SupportedSince(Version = "5.2.0") ECLCardReaderConfigurationUpdateInvalidPort,
        @SupportedSince(Version = "5.2.0") ECLCardReaderConfigurationUpdateNotSupported,
        ECLCardReaderMaxCardReadsExceeded,
        ECLCardReaderModelNotSupported,
        ECLCardReaderInvalidConfigurationForUpdatingKeys,
        ECLCardReaderBatteryLow,
        ECLCardReaderUnsupportedCardEntryType,

        ECLCardReaderMacValueCalculationFailure,
        ECLCardReaderMacValueCalculationSecurityAppError,
        ECLCardReaderMacValueCalculationSessionKeyNotLoaded,
        ECLCardReaderMacValueCalculationSessionKeyLengthInvalid,
        ECLCardReaderMacValueVerificationFailure,
        ECLCardReaderMacValueVerificationSecurityAppError,
        ECLCardReaderMacValueVerificationSessionKeyNotLoaded,
        ECLCardReaderMacValueVerificationSessionKeyLengthInvalid,
        ECLCardReaderPinSessionKeyLoadFailure,
        ECLCardReaderMacSessionKeyLoadFailure,

        ECLCardReaderOperationInProgress,
        ECLCardReaderNoCardReadInProgress,

        ECLCardReaderDailyRebootTimeAlreadySet,
        ECLCardReaderDailyRebootTimeInvalid,
        ECLCardReaderDailyRebootTimeNotSupportedForDevice,

        ECLCardReaderTransactionTypeNotSupported,
        ECLCardReaderCardReadFailure,
        @SupportedSince(Version = "5.2.0") ECLCardReaderStartServerFailure,
        @SupportedSince(Version = "5.2.0") ECLCardReaderInvalidDevice,

        @SupportedSince(Version = "5.3.0") ECLCardReaderUpdateTimeZoneNotSupportedForDevice,
        @SupportedSince(Version = "5.3.0") ECLCardReaderUpdateTimeZoneInvalid,

        @SupportedSince(Version = "5.5.0") ECLCardReaderUserInputTypeInvalid,
        @SupportedSince(Version = "5.5.0") ECLCardReaderUpdateVolumeNotSupportedForDevice,
        @SupportedSince(Version = "5.5.0") ECLCardReaderTmsUpdateCheckTimeInvalid,
        /**
         * The only code for which isIgnorableUponTransactionStart returns true. The next constant
         * shares the prefix but does not qualify.
         */
        @SupportedSince(Version = "5.5.0") ECLCardReaderBmsConfigurationUpdateFailed,
        @SupportedSince(Version = "5.5.0") ECLCardReaderBmsConfigurationUpdateFailedInvalidCredentials,
        ECLCardReaderPaymentApplicationOutOfDate,

        /**
         * Counted as a disconnect by containsDisconnectError.
         */
        ECLCardReaderCannotReconnect,

        // Storage Operation Errors.
        ECLStorageUnknownError,
        ECLStorageFailedToClose,
        ECLStorageFailedToCreate,
        ECLStorageFailedToMigrate,
        ECLStorageFailedToOpen,
        ECLStorageFailedToRead,
        ECLStorageFailedToUpgrade,
        ECLStorageFailedToWrite,
        ECLStorageFailedToGetBaseDirectory,
        ECLStorageFailedToImportPublicKey,
        ECLStorageFailedBluetoothInitialisation,
        ECLStorageFailedCreatingCoreTables,
        ECLTmsUpdateFailure,
        ECLTmsUpdateRequired,

        // File errors
        ECLTransactionFailedToClose,

        ECLTransactionOnlinePinError1,
        ECLTransactionOnlinePinError2,
        ECLTransactionOnlinePinError3,
        ECLTransactionPANMissing,
        ECLTransactionPANTooLong,
        ECLTransactionPANTooShort,
        ECLTransactionTypeNotSupported,

        // Miscellaneous Errors.
        ECLUnableToSetMerchantID,
        ECLBluetoothPairInvalidParameter,
        ECLConnectToPinPadInvalidParameter,
        ECLCardReaderConnectDeviceNotFound,
        ECLCardReaderCannotConnectUnpairedDevice,

        ECLPinUpdateFailure,
        ECLPinUpdateNotSupported,
        ECLPasswordUpdateFailure,
        ECLAccountValidationCanceled,
        ECLDeviceRooted,

        ECLMerchantRetrievalNotSent,
        ECLIllegalArgument,
        ECLUnableToInitialize,
        ECLTransportCommunicationFailure,
        ECLSignatureTransactionFailed,
        ECLUnsupportedSignatureFormat,
        ECLSecurityLibraryNotFound,
        ECLTlvLibraryNotFound,
        ECLStringTablesNotFound,
        ECLNoAccount,
        ECLAccountInvalidCredentials,
        ECLAccountInvalidVendorInfo,
        ECLRequestCanceled,
        ECLCannotVerifyPasswordExpiration,
        ECLCardPresenceNotSpecified,

        ECLInvalidAccountListener,

        ECLDeviceFailedToPair,
        ECLDevicePairingNotSupported,
        ECLDeviceAlreadyPaired,
        /**
         * Counted as a disconnect by containsDisconnectError even though its name lacks the
         * card-reader prefix.
         */
        ECLOnDemandDisconnect,

        ECLInvalidProxyServerInfo,
        ECLInvalidProxyCredentials,

        ECLTransactionNotRefundable,
        ECLTransactionRefundExceedsAmountAllowed,

        ECLAccountRetrievalInProgress,

        ECLOperationNotAllowedUnsecuredChannel,

        ECLCheckReaderFailure,
        ECLCheckReaderOperationNotSupported,
        ECLCheckReaderDuplexScanNotSupported,
        ECLCheckReaderFrankingNotSupported,

        ECLCheckReaderInUseByOtherUser,
        ECLCheckReaderCommunicationError,
        ECLCheckReaderCommandAborted,

        ECLCheckReaderNotConnected,
        ECLCheckReaderDisconnected,
        ECLCardReaderRefreshStatusNotAllowed,
        ECLTransactionValidationItemQuantityMaxDecimalPlacesExceeded,
        ECLCatalogSessionExpired,
        ECLCatalogInternalError,
        ECLCatalogMissingRequiredField,
        ECLCatalogValidationError,
        ECLCatalogValidationNotNumeric,
        ECLCatalogValidationMaxLength,
        ECLCatalogValidationMinValue,
        ECLCatalogError,
        ECLCatalogNotFound,
        ECLCatalogProductExists,
        ECLCatalogProductNotFound,

        ECLConnectionCriteriaInvalid,
        ECLConnectionCriteriaEmptyDeviceProviderTypes,
        ECLConnectionCriteriaEmptyConnectionTypes,
        ECLConnectionCriteriaEmptyDeviceTypes,
        ECLConnectionCriteriaInvalidConnectionTypesForProviderTypes,
        ECLConnectionCriteriaInvalidDeviceTypesForProviderTypes,
        ECLConnectionCriteriaInvalidInetAddress,

        ECLSystemUnavailable,
        ECLServiceFeeNotSupported,
        ECLCreditSurchargeNotSupported,
        ECLServiceFeeNotEnabled,

        ECLBridgeMaintenanceSystemError,
        ECLBridgeMaintenanceSystemErrorProcessingRequest,
        ECLBridgeMaintenanceSystemUuidInvalid,
        ECLBridgeMaintenanceSystemNameInvalid,
        ECLBridgeMaintenanceSystemCustomerMissingOrInvalid,
        ECLBridgeMaintenanceSystemLocationMissingOrInvalid,

        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.5.0")
        ECLInternalServerError,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.5.0")
        ECLTerminalProvisioningInvalidInputParameters,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.5.0")
        ECLSubAccountRetrievalInvalidInputParameters,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.5.0")
        ECLEmvKeyUpdateInvalidInputParameters,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.5.0")
        ECLTransactionDeclinedByIssuer,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.5.0")
        ECLTransactionDeclinedByProcessor,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.5.0")
        ECLAccountListenerNotAvailable,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.5.0")
        ECLAccountListenerServerTypeNotProvided,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.5.0")
        ECLAccountListenerInvalidParameter,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.5.0")
        ECLCommerceSdkInitializationMissingCallbackQueue,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.5.0")
        ECLCommerceSdkInitializationMissingCommerceFactory,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.5.0")
        ECLCommerceSdkInitializationNoBase64Implementation,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.5.0")
        ECLAccountFailedToInitialize,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.5.0")
        ECLAccountRetrievalFailToSendRequest,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.5.0")
        ECLAccountRetrievalUnknownException,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.5.0")
        ECLGatewayResponseUnparsable,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.5.0")
        ECLJniHostModuleManagerUninitialized,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.5.0")
        ECLJniHostModuleUnknown,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.5.0")
        ECLJniJavaAndNativeCodeInconsistent,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.5.0")
        ECLJniJsonEnumInvalid,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.5.0")
        ECLJniJsonUnableToParse,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.5.0")
        ECLJniJsonUnableToSerialize,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.5.0")
        ECLMoneyConstructionParameterInvalidAmountNegative,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.5.0")
        ECLPaymentDetailConstructionParameterMissingApplicationProviderRid,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.5.0")
        ECLPaymentDetailConstructionParameterMissingTransactionId,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.5.0")
        ECLPaymentDetailConstructionParameterMissingType,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.5.0")
        ECLRequestConstructionParameterMissing,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.5.0")
        ECLRequestConstructionParameterMissingAmount,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.5.0")
        ECLRequestConstructionParameterMissingPaymentDetail,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.5.0")
        ECLRequestConstructionParameterMissingType,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.5.0")
        ECLResponseContentInvalid,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.5.0")
        ECLResponseCredentialsInvalid,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.5.0")
        ECLResponseError,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.5.0")
        ECLTransactionInvalidPin,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.5.0")
        ECLTransactionFailToVerifyPin,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.5.0")
        ECLTransactionPinEntryLimit,

        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.7.0")
        ECLTransactionPartiallyApprovedNotSupportedForEmvProximity,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.7.0")
        ECLTransactionOctCardNotEligible,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.7.0")
        ECLCardReaderEmvKeyNotFound,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.7.0")
        ECLCardReaderMacValueCalculationFailed,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.7.0")
        ECLCardReaderMacValueSecurityAppError,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.7.0")
        ECLCardReaderMacValueVerificationFailed,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.7.0")
        ECLCardReaderMacSessionKeyNotLoaded,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.7.0")
        ECLCardReaderMacSessionKeyLengthInvalid,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.7.0")
        ECLCardReaderOriginalMacValueNotInvalid,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.7.0")
        ECLCardReaderUpdatingLanguageFailed,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.7.0")
        ECLCardReaderCardFloorLimitExceeded,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.7.0")
        ECLCardReaderCardProximityFloorLimitExceeded,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.7.0")
        ECLCardReaderDisconnectApplicationInBackground,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.7.0")
        ECLCardReaderCancelCardReadFailed,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.7.0")
        ECLCardReaderRequireCertificateInfoUpdate,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.7.0")
        ECLCardReaderDateUpateFailure,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.7.0")
        ECLCardReaderConnectionSslPeerUnexpectedMsg,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.7.0")
        ECLCardReaderConnectionSslPeerDecryptionFail,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.7.0")
        ECLCardReaderConnectionSslPeerBadRecordMac,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.7.0")
        ECLCardReaderConnectionSslPeerRecordOverflow,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.7.0")
        ECLCardReaderConnectionSslPeerDecompressFail,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.7.0")
        ECLCardReaderConnectionSslPeerHandshakeFailure,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.7.0")
        ECLCardReaderConnectionSslPeerBadCert,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.7.0")
        ECLCardReaderConnectionSslPeerUnsupportedCert,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.7.0")
        ECLCardReaderConnectionSslPeerCertificateRevoked,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.7.0")
        ECLCardReaderConnectionSslPeerCertificateExpired,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.7.0")
        ECLCardReaderConnectionSslPeerUnknownCertificate,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.7.0")
        ECLCardReaderConnectionSslPeerIllegalParam,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.7.0")
        ECLCardReaderConnectionSslPeerUnknownCA,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.7.0")
        ECLCardReaderConnectionSslPeerUnknown,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.7.0")
        ECLCardReaderAppPermissions,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.7.0")
        ECLCardReaderDevicePasscodeDisabled,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.7.0")
        ECLCardReaderOsVersionNotSupported,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.7.0")
        ECLCardReaderPhoneActive,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.7.0")
        ECLCardReaderNfcDisabled,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.7.0")
        ECLCardReaderInvalidToken,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.7.0")
        ECLCardReaderMerchantBlocked,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.7.0")
        ECLCardReaderMerchantInvalid,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.7.0")
        ECLCardReaderRemoteIdVerify,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.7.0")
        ECLCardReaderRemoteIdSignIn,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.7.0")
        ECLCardReaderHardwareIssue,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.7.0")
        ECLCardReaderExpiredSession,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.7.0")
        ECLCardReaderExpiredToken,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.7.0")
        ECLCardReaderMissingToken,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.7.0")
        ECLCardReaderDeviceBanned,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.7.0")
        ECLCardReaderTokenRetrievalFailed,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.7.0")
        ECLCardReaderAdministratorRequired,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.7.0")
        ECLCardReaderOsVersionNotSupportedByConfiguration,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.7.0")
        ECLCardReaderAutoReconnectInProgress,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.7.0")
        ECLAccountInvalidVendorFields,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.7.0")
        ECLUnsecure,

        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.7.0")
        ECLCommerceNotInitialized,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.7.0")
        ECLSensitiveDataLibraryNotInitialized,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.7.0")
        ECLCatalogProductError,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.7.0")
        ECLCatalogProductMissingField,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.7.0")
        ECLCatalogProductFieldExceedsMaxLength,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.7.0")
        ECLCatalogNotNumericError,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.7.0")
        ECLCatalogMinValueError,

        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.7.0")
        ECLBridgeMaintenanceSystemUpdateFailed,

        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.7.0")
        ECLOfflineTransactionAmountTooLarge,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.7.0")
        ECLOfflineTotalTransactionAmountExceeded,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.7.0")
        ECLOfflineTransactionCountExceeded,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.7.0")
        ECLOfflineCannotProcessPin,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.7.0")
        ECLOfflineCardReaderNotConfigured,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.7.0")
        ECLOfflineMissingTransactionIdentifiers,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.7.0")
        ECLOfflineTransactionNotSupported,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.7.0")
        ECLOfflineTransactionStorageFailure,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.7.0")
        ECLOfflineTransactionLimitsNotConfigured,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.8.0")
        ECLManualSettlementNoTransactionExist,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.8.0")
        ECLManualSettlementMissingSubAccountId,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.8.0")
        ECLOfflineDebitNotSupported,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.8.0")
        ECLOfflineMissingCardData,

        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.8.0")
        ECLCredentialsDontMatchOrNotValidated,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.8.0")
        ECLCredentialsCannotChange,

        @CsdkApiChange(type = ECLApiChangeType.Add, version = "7.0.0")
        ECLCardPayloadExpired,

        @CsdkApiChange(type = ECLApiChangeType.Add, version = "7.0.0")
        ECLAutoSettlementTimeRetrievalFailed,

        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.8.0")
        ECLUiFrameworkNotLoaded,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.7.0")
        ECLUiFrameworkNoProgress,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.7.0")
        ECLUiFrameworkMissingPayload,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.7.0")
        ECLUiFrameworkInvalidView,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.7.0")
        ECLUiFrameworkMissingUiElement,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.7.0")
        ECLUiFrameworkInvalidUiElementType,

        // API Wrapper Errors for CPI
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.8.0")
        ECLCpiInvalidParameters,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.8.0")
        ECLCpiGenericError,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.8.0")
        ECLCpiFailToLoadCpiServerCertificates,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.8.0")
        ECLCpiFailToCreateKeyStore,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.8.0")
        ECLCpiFailToCreateSslContext,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.8.0")
        ECLCpiFailToCreateSslSocketFactory,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.8.0")
        ECLCpiFailToCreateSocket,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.8.0")
        ECLCpiFailToConnectToCpiCloud,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.8.0")
        ECLCpiFailToSetSocketTimeout,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.8.0")
        ECLCpiSocketTimeout,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.8.0")
        ECLCpiSocketNotConnected,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.8.0")
        ECLCpiSocketStreamNotAvailable,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.8.0")
        ECLCpiNotInitialized,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.8.0")
        ECLCpiResponseNotReceived,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.8.0")
        ECLCpiFailedToSendRequest,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.8.0")
        ECLCpiBadRegistrationResponse,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.8.0")
        ECLCpiBadCheckPairedStatusResponse,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.8.0")
        ECLCpiDeviceFailedToPair,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.8.0")
        ECLCpiBadEstablishConnectionResponse,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.8.0")
        ECLCpiBadHeartBeatResponse,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.8.0")
        ECLCpiBadDeregisterResponse,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.8.0")
        ECLCpiBadSendTransactionResultResponse,

        @CsdkApiChange(type = ECLApiChangeType.Add, version = "7.0.0")
        ECLCpiAccountInformationRetrievalFail,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "7.0.0")
        ECLCpiTransactionNotFound,
        @CsdkApiChange(type = ECLApiChangeType.Add, version = "7.0.0")
        ECLCpiTransactionNotCancellable,

        @CsdkApiChange(type = ECLApiChangeType.Add, version = "7.1.0")
        ECLTransactionUnsupportedServerEndPoint,
        /**
         * Holds the second-to-last ordinal. Anything inserted above here renumbers both this
         * constant and ECLCardReaderUnknownError.
         */
        ECLTransactionNotAllowed,

        // An error of the card reader that no other code describes.
        ECLCardReaderUnknownError
    }

    // Serialized under the JSON name code, which the class-level JsonIncludeProperties list also
    // names. With Jackson's default enum handling it is written and read as the constant name, so
    // JSON is unaffected by reordering but changes when a constant is renamed. The field is final,
    // so an instance's code never changes after construction.
    @JsonProperty("code")
    private final Codes code;

    // Jackson uses this constructor when reading JSON, passing the value of the code property.
    // Nothing here checks for null, so a null code is stored as is, and of the display methods
    // only getDebugDescription guards against it. This constructor sets no nested errors.
    @JsonCreator
    public ECLCommerceError(@JsonProperty("code") Codes code) {
        this.code = code;
    }

    // Builds an error with the given code and attaches each listed error, in list order, through
    // the base class's addNestedError. For example, error(ECLTransactionValidationFail, null)
    // returns a bare ValidationFail error with nothing attached.
    public static ECLCommerceError error(Codes code, List<ECCError> nestedErrors) {
        int nestedErrorSize = 0;
        if (nestedErrors != null) {
            nestedErrorSize = nestedErrors.size();
        }
        ECLCommerceError error = new ECLCommerceError(code);
        // A null or empty list leaves the size at 0, so the loop is skipped. Without this check a
        // null list would reach the for-each, which throws NullPointerException when it asks the
        // list for an iterator.
        if (nestedErrorSize > 0) {
            for (ECCError nestedError : nestedErrors) {
                error.addNestedError(nestedError);
            }
        }
        return error;
    }

    // Single-child variant: creates the error and passes the argument to addNestedError without
    // checking it. What happens with a null child is therefore decided by that base-class method.
    public static ECLCommerceError error(Codes code, ECCError nestedError) {
        ECLCommerceError error = new ECLCommerceError(code);
        error.addNestedError(nestedError);
        return error;
    }

    // Returns the code fixed at construction, which is null only when the constructor was given
    // null.
    public Codes getCode() {
        return code;
    }

    // Returns the constant's ordinal as decimal text, so the result depends on declaration order:
    // ECLNone gives "0" and ECLOperationNotSupported gives "1". Moving, inserting or deleting a
    // constant changes this string for every later code. A null code throws NullPointerException
    // here.
    @Override
    public String getDisplayCode() {
        return String.valueOf(code.ordinal());
    }

    // Returns the constant's declared name, such as "ECLTransactionDeclined". Unlike
    // getDisplayCode, this is unaffected by reordering but changes when a constant is renamed. A
    // null code throws here too.
    @Override
    public String getSimpleDisplayString() {
        return code.name();
    }

    // Puts the caller's tag before a fixed label and the code name: tag "Sale" with
    // ECLTransactionDeclined gives "Sale ECLCommerceError ECLTransactionDeclined". String.format
    // writes a null tag as the text null, while a null code throws when name() is called.
    @Override
    public String getDescription(String tag) {
        return String.format("%s ECLCommerceError %s", tag, getCode().name());
    }

    // Equal only to another ECLCommerceError, including a subclass instance, with the same code,
    // and then the base class's equality must also hold. Two errors with the same code can
    // therefore still differ through whatever ECCError compares.
    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }
        // The identity shortcut returns true before any field is read.
        if (other == this) {
            return true;
        }
        if (!(other instanceof ECLCommerceError)) {
            return false;
        }
        final ECLCommerceError o = (ECLCommerceError) other;
        // Enum constants are singletons, so reference comparison is exact for codes, and two null
        // codes compare equal here.
        if (o.code != this.code)
            return false;

        return super.equals(o);
    }

    // Reports whether this error's own code is in the set by walking the set and comparing each
    // entry by identity. Nested errors are not consulted. An empty set gives false, and a null set
    // throws when iterator() is called.
    public boolean contains(Set<Codes> codes) {
        Iterator<Codes> iterator = codes.iterator();
        while (iterator.hasNext()) {
            Codes code = iterator.next();
            if (this.getCode() == code)
                return true;
        }
        return false;
    }

    // Returns true only when every error in the list is a signature problem:
    // ECLTransactionSignatureRejected, ECLTransactionValidationSignatureSmall, or an
    // ECLTransactionValidationFail whose non-empty nested list passes the same test recursively.
    // Any element that is not an ECLCommerceError, or that has any other code, makes the result
    // false. A null list gives false, but an empty list gives true because the loop never runs.
    public static boolean areAllSignatureErrors(List<ECCError> errors) {
        if (errors == null)
            return false;
        // For example, [ValidationFail with nested [SignatureSmall], SignatureRejected] passes
        // both elements and returns true. [SignatureRejected, ECLTransactionDeclined] returns
        // false at the second element.
        for (ECCError error : errors) {
            if (!(error instanceof ECLCommerceError))
                return false;

            ECLCommerceError commerceError = (ECLCommerceError) error;
            // Both accepted codes move on to the next element with nothing else checked, so any
            // nested errors they carry are ignored.
            if (commerceError.getCode() == Codes.ECLTransactionSignatureRejected || commerceError.getCode() == Codes.ECLTransactionValidationSignatureSmall)
                continue;
            else if (commerceError.getCode() == Codes.ECLTransactionValidationFail) {
                // A ValidationFail wrapper with no children is rejected rather than treated as
                // vacuously true. The size check is needed because the recursive call on an empty
                // list would return true. For example, [ValidationFail with nested []] returns
                // false.
                List<ECCError> nestedErrors = error.getNestedErrors();
                if (nestedErrors.size() > 0 && areAllSignatureErrors(nestedErrors)) {
                    continue;
                }
                return false;
            }
            // Any code other than the three handled above ends the check at once with false.
            return false;
        }
        return true;
    }

    // Searches depth-first, in list order, for the first voice-referral error, descending into the
    // nested errors of any ECLTransactionValidationFail entry. Non-commerce errors are skipped
    // rather than ending the search, unlike in areAllSignatureErrors. Returns the matching error
    // object itself, possibly one taken from a nested list, or null when none is found. The list
    // must not be null, since the for-each would throw.
    public static ECCError findVoiceReferralError(List<ECCError> errors) {
        for (ECCError s : errors) {
            // Skipped entries cannot match, because only ECLCommerceError carries a Codes value.
            if (!(s instanceof ECLCommerceError))
                continue;

            ECLCommerceError commerceError = (ECLCommerceError) s;
            Codes code = commerceError.getCode();
            if (code == Codes.ECLTransactionVoiceReferralRejected ||
                    code == Codes.ECLTransactionValidationVoiceReferralTooLong ||
                    code == Codes.ECLTransactionValidationVoiceReferralTooShort ||
                    code == Codes.ECLTransactionValidationVoiceReferralWrongCharacters) {
                return s;
            } else if (code == Codes.ECLTransactionValidationFail) {
                // If the wrapper's children hold no match, the search resumes with the next
                // sibling. For [ValidationFail with nested [ECLTransactionDeclined],
                // VoiceReferralTooShort], the recursion returns null and the second element is
                // returned.
                ECCError error = findVoiceReferralError(s.getNestedErrors());
                if (error != null) return error;
            }
        }
        return null;
    }

    // Every other code returns false, including
    // ECLCardReaderBmsConfigurationUpdateFailedInvalidCredentials. A null code also returns false
    // without throwing, because the comparison is by reference and dereferences nothing.
    @Override
    public boolean isIgnorableUponTransactionStart() {
        // This code indicates BMS failure that is to be ignored.
        return Codes.ECLCardReaderBmsConfigurationUpdateFailed == code;
    }

    // Checks only this error's own code, not its nested errors, against nine connection-loss
    // codes. The EnumSet is rebuilt on every call, so a code added to the list takes effect with
    // no shared state to update. For example, an ECLCardReaderConnectTimeout error returns true,
    // while a ValidationFail wrapping a Disconnected error returns false.
    public boolean containsDisconnectError() {
        Set<Codes> faultyCodes = EnumSet.of(Codes.ECLCardReaderDisconnected, Codes.ECLCardReaderNotConnected, Codes.ECLCardReaderCannotConnect, Codes.ECLCardReaderConnectTimeout, Codes.ECLCardReaderDisconnecting, Codes.ECLCardReaderCannotSelect, Codes.ECLCardReaderCannotReconnect, Codes.ECLCardReaderCommunicationProblem, Codes.ECLOnDemandDisconnect);
        return contains(faultyCodes);
    }

    // Scans only the top level of the list for an ECLCommerceError with the given code, skipping
    // other error types. Unlike findVoiceReferralError, it does not look inside
    // ECLTransactionValidationFail wrappers, so a code that appears only in a nested list is not
    // found. An empty list returns false, and the list must not be null.
    public static boolean containsErrorCode(List<ECCError> errors, Codes code) {
        for (ECCError s : errors) {
            if (!(s instanceof ECLCommerceError))
                continue;

            ECLCommerceError commerceError = (ECLCommerceError) s;
            if (commerceError.getCode() == code)
                return true;
        }
        return false;
    }

    // The only display method that guards against a null code, returning "commerce error: null" in
    // that case. Otherwise it returns the constant name, the same text as getSimpleDisplayString.
    @Override
    public String getDebugDescription() {
        return code == null ? "commerce error: null" : code.name();
    }
}
