package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.ECLLanguageCode;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLLanguageUtils;

import java.util.Locale;

/**
 * Manages localized string identifiers and the supported locales.
 */
public class ECLCommerceStringManager {

	//region Locales
	/**
	 * Locale for US
	 */
	public static final Locale EN_US = new Locale("en", "US");
	
	/**
	 * Locale for English (Canada)
	 */
	public static final Locale EN_CA = new Locale("en", "CA");
	
	/**
	 * Locale for English (Ireland)
	 */
	public static final Locale EN_IE = new Locale("en", "IE");
	
	/**
	 * Locale for English (Great Britain)
	 */
	public static final Locale EN_GB = new Locale("en", "GB");
	
	/**
	 * Locale for French (Canadian)
	 */
	public static final Locale FR_CA = new Locale("fr", "CA");
	
	/**
	 * Locale for Poland
	 */
	public static final Locale PL_PL = new Locale("pl", "PL");
	
	/**
	 * Locale for Spain (Spanish).
	 */
	public static final Locale ES_ES = new Locale("es", "ES");
	
	/**
	 * Locale for Germany (German).
	 */
	public static final Locale DE_DE = new Locale("de", "DE");
	//endregion Locales
	
	//region Constants
	/**
	 * String value of the card token.
	 */
	public static final String TOKEN = "Token";
	
	/**
	 * String value of the checking indicator.
	 */
	public static final String CHECKING = "Checking";
	
	/**
	 * String value of the savings indicator.
	 */
	public static final String SAVINGS = "Savings";
	
	/**
	 * String value of the detect card type
	 */
	public static final String UNKNOWNCARDTYPE = "UnknownCardType";
	/**
	 * String value of the detect card entry type
	 */
	public static final String UNKNOWNCARDENTRYTYPE = "UnknownCardEntryType";
	
	/**
	 * String value of the {@link ISSUE_NUMBER_INVALID} string identifier.
	 */
	public static final String ISSUE_NUMBER_INVALID = "IssueNumberInvalid";

	/**
	 * String value of the {@link ISSUE_NUMBER_MISSING} string identifier.
	 */
	public static final String ISSUE_NUMBER_MISSING = "IssueNumberMissing";

	/**
	 * String value of the {@link INVALID_EXPIRY_DATE} string identifier.
	 */
	public static final String INVALID_EXPIRY_DATE = "InvalidExpiryDate";

	/**
	 * String value of the {@link ISSUER_NEEDS_TO_BE_CONTACTED} string identifier.
	 */
	public static final String ISSUER_NEEDS_TO_BE_CONTACTED = "IssuerNeedsToBeContacted"; 
	
	/**
	 * String value of the {@link INVALID_CARD_NUMBER} string identifier.
	 */
	public static final String INVALID_CARD_NUMBER = "InvalidCardNumber"; 
	
	/**
	 * String value of the {@link FAILED_LUHN_CHECK} string identifier.
	 */
	public static final String FAILED_LUHN_CHECK = "FailedLuhnCheck"; 
	
	/**
	 * String value of the {@link NUMBER_OF_CHARACTERS_OUT_OF_RANGE} string identifier.
	 */
	public static final String NUMBER_OF_CHARACTERS_OUT_OF_RANGE = "NumberOfCharactersOutOfRange";
	
	/**
	 * String value of the {@link AMOUNT_MISSING} string identifier
	 */
	public static final String AMOUNT_MISSING = "AmountMissing";
	
	/**
	 * String value of the {@link CARD_NOT_RELOADABLE} string identifier.
	 */
	public static final String CARD_NOT_RELOADABLE = "CardNotReloadable";
	
	/**
	 * String value of the {@link STOP_ORDER} string identifier.
	 */
	public static final String STOP_ORDER = "StopOrder";
	
	/**
	 * String value of the {@link MAXIMUM_VOLUME_REACHED} string identifier.
	 */
	public static final String MAXIMUM_VOLUME_REACHED = "MaximumVolumeReached";
	
	/**
	 * String value of the {@link STOP_ALL_ORDERS} string identifier.
	 */
	public static final String STOP_ALL_ORDERS = "StopAllOrders";
	
	/**
	 * String value of the {@link VOICE_REFERRAL} string identifier.
	 */
	public static final String VOICE_REFERRAL = "VoiceReferral";
	
	/**
	 * String value of the {@link SEE_PHONE} string identifier.
	 */
	public static final String SEE_PHONE = "SeePhone";
	
	/**
	 * String value of the {@link DUPLICATE_CHECK_NUMBER} string identifier.
	 */
	public static final String DUPLICATE_CHECK_NUMBER = "DuplicateCheckNumber";
	
	/**
	 * String value of the {@link MAXIMUM_AMOUNT_LOADED_ON_CARD} string identifier.
	 */
	public static final String MAXIMUM_AMOUNT_LOADED_ON_CARD = "MaximumAmountLoadedOnCard";
	
	/**
	 * String value of the {@link CHANGE_CARD} string identifier.
	 */
	public static final String CHANGE_CARD = "ChangeCard";
	
	/**
	 * String value of the {@link STOP_PAYMENT} string identifier.
	 */
	public static final String STOP_PAYMENT = "StopPayment";
	
	/**
	 * String value of the {@link INVALID_ROUTING_NUMBER} string identifier.
	 */
	public static final String INVALID_ROUTING_NUMBER = "InvalidRoutingNumber";
	
	/**
	 * String value of the {@link EXCEEDED_NUMBER_OF_CHECKS} string identifier.
	 */
	public static final String EXCEEDED_NUMBER_OF_CHECKS = "ExceededNumberOfChecks";
	
	/**
	 * String value of the mobile card string identifier.
	 */
	public static final String MOBILE_CARD = "Mobile";
	
	/**
	 * String value of the {@link MICR_READ_ERROR} string identifier.
	 */
	public static final String MICR_READ_ERROR = "MicrReadError";
	
	/**
	 * String value of the {@link SCHEDULE_SETTLE} string identifier.
	 */
	public static final String SCHEDULE_SETTLE = "ScheduleSettle";
	
	/**
	 * String value of the {@link OPEN_BATCH_TOO_OLD} string identifier.
	 */
	public static final String OPEN_BATCH_TOO_OLD = "OpenBatchTooOld";

	/**
	 * String value of the {@link INVALID_BATCH_ID} string identifier.
	 */
	public static final String INVALID_BATCH_ID = "InvalidBatchID";
	/**
	 * String value of the {@link UNMAPPEDCARDSCHEME} string identifier.
	 */
	public static final String UNMAPPEDCARDSCHEME = "UnmappedCardScheme";
	
	/**
	 * String value of the {@link UNMAPPEDCARDENTRYTYPE} string identifier.
	 */
	public static final String UNMAPPEDCARDENTRYTYPE = "UnmappedCardEntryType";
	
	/**
	 * String value of the {@link UNMAPPED_TENDER} string identifier.
	 */
	public static final String UNMAPPED_TENDER = "UnmappedTender";

	/**
	 * String value of the {@link UNKNOWN_TENDER} string identifier.
	 */
	public static final String UNKNOWN_TENDER = "UnknownTender";
	
	/**
	 * String value of the card payment type string identifier.
	 */
	public static final String CARD = "Card";
	
	/**
	 * String value of the electronic check payment type string identifier.
	 */
	public static final String ELECTRONIC_CHECK = "ElectronicCheck";
	
	/**
	 * String value of the gift card payment type string identifier.
	 */
	public static final String GIFTCARD = "GiftCard";
	
	/**
	 * String value of the sale transaction type string identifier.
	 */
	public static final String SALE = "Sale";
	
	/**
	 * String value of the pre-auth transaction type string identifier.
	 */
	public static final String PREAUTH = "PreAuth"; 
	
	/**
	 * String value of the {@link RPS} string identifier
	 */
	public static final String RPS="RPS";
	
	/**
	 * String value of the {@link DK12} string identifier
	 */
	public static final String DK12 = "DK12";
	
	/**
	 * String value of the {@link CARD_USAGE_EXCEEDED_LIMITS} string identifier
	 */
	public static final String CARD_USAGE_EXCEEDED_LIMITS="CardUsageExceededLimits";
	
	/**
	 * String value of the {@link CARD_USAGE_EXCEEDED_COUNT} string identifier
	 */
	public static final String CARD_USAGE_EXCEEDED_COUNT = "CardUsageExceededCount";
	
	/**
	 * String value of the {@link DUPLICATE_TRANSACTION} string identifier
	 */
	public static final String DUPLICATE_TRANSACTION = "DuplicateTransaction";
	
	/**
	 * String value of the {@link CARD_NOT_ACTIVE} string identifier
	 */
	public static final String CARD_NOT_ACTIVE = "CardNotActive";
	
	/**
	 * String value of the {@link CARD_ALREADY_ACTIVE} string identifier
	 */
	public static final String CARD_ALREADY_ACTIVE = "CardAlreadyActive";
	
	/**
	 * String value of the {@link ACQUIRER_DISABLED} string identifier
	 */
	public static final String ACQUIRER_DISABLED = "AcquirerDisabled";
	
	/**
	 * String value of the {@link UNKNOWN_TERMINAL} string identifier
	 */
	public static final String UNKNOWN_TERMINAL = "UnknownTerminal";
	
	/**
	 * String value of the {@link UNKNOWN_MERCHANT} string identifier
	 */
	public static final String UNKNOWN_MERCHANT = "UnknownMerchant";
	
	/**
	 * String value of the {@link UNKNOWN_ACQUIRER} string identifier.
	 */
	public static final String UNKNOWN_ACQUIRER = "UnknownAcquirer";

	/**
	 * String value of the {@link INVALID_TENDER} string identifier.
	 */
	public static final String INVALID_TENDER = "InvalidTender";
	
	/**
	 * String value of the {@link INVALID_SURCHARGE} string identifier
	 */
	public static final String INVALID_SURCHARGE = "InvalidSurcharge";
	
	//region AssessmentType
	
	/**
	 * String values of the assessment type string identifiers.
	 */
	public static final String ServiceFeePercentageAssessment = "ServiceFeePercentageAssessment";

	/**
	 * The value is the identifier itself and matches the field name. Editing the text changes the
	 * identifier that callers pass around, not only a label. The three assessment identifiers must
	 * stay distinct from one another.
	 */
	public static final String ServiceFeeAmountAssessment = "ServiceFeeAmountAssessment";

	/**
	 * Separate from INVALID_SURCHARGE and SURCHARGE_FORM_TITLE, which carry different identifier
	 * values even though they share the word surcharge.
	 */
	public static final String SurchargeAssessment = "SurchargeAssessment";
	//endregion AssessmentType
	
	/**
	 * String value of the pick up card string identifier.
	 */
	public static final String PICK_UP_CARD  = "CardBlacklisted";  
	
	/**
	 * String value of the {@link UNKNOWNTXN} string identifier.
	 */
	public static final String UNKNOWNTXN = "UnknownTxn";
	
	/**
	 * String value of the {@link UNMAPPEDTXN} string identifier.
	 */
	public static final String UNMAPPEDTXN = "UnmappedTxn";
	
	/**
	 * String value of the {@link UNMAPPEDTXNMODE} string identifier.
	 */
	public static final String UNMAPPEDTXNMODE = "UnmappedTxnMode";
	
	/**
	 * String value of the {@link UNKNOWNCARDSCHEME} string identifier.
	 */
	public static final String UNKNOWNCARDSCHEME = "UnknownCardScheme";
	/**
	 * String value of the {@link UNKNOWNCVM} string identifier.
	 */
	public static final String UNKNOWNCVM = "UnknownCVM";

	/**
	 * Paired with UNKNOWNCVM, which differs only in its prefix. The same Unknown/Unmapped pairing
	 * exists for card scheme, card entry type, tender, transaction and transaction result, and the
	 * two values of each pair must stay different.
	 */
	public static final String UNMAPPEDCVM = "UnmappedCVM";
	
	/**
	 * String value of the {@link APPL_TYPE_ERROR} string identifier.
	 */
	public static final String APPL_TYPE_ERROR  = "ApplTypeError";
	
	/**
	 * String value of the {@link SEQUENCE_ERROR} string identifier.
	 */
	public static final String SEQUENCE_ERROR = "SequenceError";
	
	/**
	 * String value of the {@link AMOUNT_TOO_SMALL} string identifier
	 */
	public static final String AMOUNT_TOO_SMALL = "AmountTooSmall";
	
	/**
	 * String value of the {@link AMOUNT_TOO_LARGE} string identifier
	 */
	public static final String AMOUNT_TOO_LARGE="AmountTooLarge";
	
	/**
	 * String value of the {@link AMOUNT_OK} string identifier
	 */
	public static final String AMOUNT_OK = "AmountOk";
	
	/**
	 * String value of the {@link INVALID_SERVICE} string identifier
	 */
	public static final String INVALID_SERVICE ="InvalidService";

	/**
	 * String value of the {@link INVALID_SERVICE_ENTITLEMENT_NUMBER} string identifier
	 */
	public static final String INVALID_SERVICE_ENTITLEMENT_NUMBER = "InvalidServiceEntitlementNumber";
	
	/**
	 * String value of the {@link SIGNATURE} string identifier
	 */
	public static final String SIGNATURE="Signature";
	
	/**
	 * String value of the {@link NOCVMREQUIRED} string identifier
	 */
	public static final String  NOCVMREQUIRED="NoCVMRequired";
	
	/**
	 * String value of the {@link AVS_MISMATCH} string identifier
	 */
	public static final String  AVS_MISMATCH="AVSMismatch";
	
	/**
	 * String value of the {@link CARD_READ_ERROR} string identifier
	 */
	public static final String  CARD_READ_ERROR="CardReadError";
	
	/**
	 * String value of the  {@link EMV_POST_AUTH_ERROR} string identifier
	 */
	public static final String EMV_POST_AUTH_ERROR="EMVPostAuthError";
	
	/**
	 * String value of the  {@link FAILED} string identifier
	 */
	public static final String FAILED = "Failed";
	
	/**
	 * String value of the  {@link CARD_SCHEME_UNKNOWN} string identifier
	 */
	public static final String CARD_SCHEME_UNKNOWN = "CardSchemeUnknown";
	
	/**
	 * String value of the  {@link EMVCONTACT} string identifier
	 */
	public static final String EMVCONTACT = "EMVContact";
	
	/**
	 * String value of the  {@link EMVPROXIMITY} string identifier
	 */
	public static final String EMVPROXIMITY = "EMVProximity";
	
	/**
	 * String value of the  {@link MSDPROXIMITY} string identifier
	 */
	public static final String MSDPROXIMITY = "MSDProximity";
	
	/**
	 * String value of the  {@link ICC} string identifier
	 */
	public static final String ICC = "ICC";
	
	/**
	 * String value of the  {@link ICCFALLBACK} string identifier
	 */
	public static final String ICCFALLBACK = "ICCFallback";
	
	/**
	 * String value of the  {@link AUTHORIZING} string identifier
	 */
	public static final String AUTHORIZING = "Authorizing";
	
	/**
	 * String value of the  {@link AUTHORIZING_PLEASE_WAIT} string identifier
	 */
	public static final String AUTHORIZING_PLEASE_WAIT = "AuthorizingPleaseWait";
	
	/**
	 * String value of the  {@link SURCHARGE_FORM_TITLE} string identifier
	 */
	public static final String SURCHARGE_FORM_TITLE = "SurchargeFormTitle";
	
	/**
	 * String value of the  {@link DCC_FORM_TITLE} string identifier
	 */
	public static final String DCC_FORM_TITLE = "DccFormTitle";
	
	/**
	 * String value of the  {@link PINANDSIG} string identifier
	 */
	public static final String PINANDSIG = "PINAndSignature";
	
	/**
	 * String value of the  {@link APPROVED} string identifier
	 */
	public static final String APPROVED = "Approved";
	
	/**
	 * String value of the  {@link CARD_BLOCKED} string identifier
	 */
	public static final String CARD_BLOCKED = "CardBlocked";
	
	/**
	 * String value of the  {@link DECLINED} string identifier
	 */
	public static final String DECLINED = "Declined";

	/**
	 * String value of the  {@link REJECTED} string identifier
	 */
	public static final String REJECTED = "Rejected";
	
	/**
	 * String value of the  {@link SWIPED_SUCCESSFULLY} string identifier
	 */
	public static final String SWIPED_SUCCESSFULLY = "SwipedSuccessfully";
	
	/**
	 * String value of the  {@link CARD_NOT_SUPPORTED} string identifier
	 */
	public static final String CARD_NOT_SUPPORTED = "CardNotSupported";

	/**
	 * String value of the  {@link MERCHANT_DISABLED} string identifier
	 */
	public static final String MERCHANT_DISABLED = "MerchantDisabled";

	/**
	 * String value of the  {@link TRANSACTION_NOT_ALLOWED} string identifier
	 */
	public static final String TRANSACTION_NOT_ALLOWED = "TransactionNotAllowed";

	/**
	 * String value of the  {@link OFFLINE_NOT_ALLOWED} string identifier
	 */
	public static final String OFFLINE_NOT_ALLOWED = "OfflineNotAllowed";

	/**
	 * String value of the  {@link UNSUPPORTED_CURRENCY_CODE} string identifier
	 */
	public static final String UNSUPPORTED_CURRENCY_CODE = "UnsupportedCurrencyCode";

	/**
	 * String value of the  {@link UNKNOWN_CURRENCY_CODE} string identifier
	 */
	public static final String UNKNOWN_CURRENCY_CODE = "UnknownCurrencyCode";

	/**
	 * String value of the  {@link CURRENCY_CODE_MISSING} string identifier
	 */
	public static final String CURRENCY_CODE_MISSING = "CurrencyCodeMissing";

	/**
	 * String value of the  {@link UNMAPPED_TRANSACTION_RESULT} string identifier
	 */
	public static final String UNMAPPED_TRANSACTION_RESULT = "UnmappedTransactionResult";
	/**
	 * String value of the  {@link UNKNOWN_TRANSACTION_RESULT} string identifier
	 */
	public static final String UNKNOWN_TRANSACTION_RESULT = "UnknownTransactionResult";

	/**
	 * String value of the  {@link INVALID_DATA} string identifier
	 */
	public static final String INVALID_DATA = "InvalidData";

	/**
	 * String value of the  {@link SYSTEM_ERROR} string identifier
	 */
	public static final String SYSTEM_ERROR = "SystemError";

	/**
	 * String value of the  {@link TRANSACTION_CANCELED} string identifier
	 */
	public static final String TRANSACTION_CANCELED = "TransactionCanceled";

	/**
	 * String value of the  {@link PIN_ENTRY_LMT_EXCEEDED} string identifier
	 */
	public static final String PIN_ENTRY_LMT_EXCEEDED = "PinEntryLmtExceeded";

	/**
	 * String value of the  {@link CASHBACK_AMT_LMT_EXCEEDED} string identifier
	 */
	public static final String CASHBACK_AMT_LMT_EXCEEDED = "CashbackAmtLmtExceeded";

	/**
	 * String value of the  {@link WITHDRAWAL_LMT_EXCEEDED} string identifier
	 */
	public static final String WITHDRAWAL_LMT_EXCEEDED = "WithdrawalLmtExceeded";

	/**
	 * String value of the {@link PARTIALLY_APPROVED} string identifier
	 */
	public static final String PARTIALLY_APPROVED = "PartiallyApproved";

	/**
	 * String value of the {@link DECLINED_BY_CARD} string identifier
	 */
	public static final String DECLINED_BY_CARD = "DeclinedByCard";

	/**
	 * String value of the {@link ACCEPT} string identifier
	 */
	public static final String ACCEPT = "Accept";

	/**
	 * String value of the {@link DECLINED_NSF} string identifier
	 */
	public static final String DECLINED_NSF = "DeclinedNsf";

	/**
	 * String value of the {@link DECLINED_BLOCKED} string identifier
	 */
	public static final String DECLINED_BLOCKED = "DeclinedBlocked";

	/**
	 * String value of the {@link DECLINED_CONTACT_SUPPORT_CENTER} string identifier
	 */
	public static final String DECLINED_CONTACT_SUPPORT_CENTER = "DeclinedContactSupportCenter";

	/**
	 * String value of the {@link DECLINED_DUE_TO_COMMUNICATION_ERROR} string identifier
	 */
	public static final String DECLINED_DUE_TO_COMMUNICATION_ERROR = "DeclinedDueToCommunicationError";

	/**
	 * String value of the {@link CANCEL} string identifier
	 */
	public static final String CANCEL = "Cancel";

	/**
	 * String value of the {@link AMOUNT_ERROR} string identifier
	 */
	public static final String AMOUNT_ERROR = "AmountError";

	/**
	 * String value of the {@link RECEIPT_AUTO_DISCLOSURE} string identifier
	 */
	public static final String RECEIPT_AUTO_DISCLOSURE = "ReceiptAutoDisclosure";

	/**
	 * String value of the {@link REFUND} string identifier
	 */
	public static final String REFUND = "Refund";

	/**
	 * String value of the {@link OTHER_AMOUNT}  string identifier
	 */
	public static final String OTHER_AMOUNT = "OtherAmount";

	/**
	 * String value of the {@link PERCENTAGE}  string identifier
	 */
	public static final String PERCENTAGE = "Percentage";

	 /**
	 * String Value of the {@link VOID}  string identifier
	 */
	 public static final String VOID = "Void";

	 /**
	 * String Value of the {@link SALEFORCED}  string identifier
	 */
	 public static final String SALEFORCED = "SaleForced";

	 /**
	 * String Value of the {@link REFUND_S}  string identifier
	 */
	 public static final String REFUND_S = "RefundS";

	 /**
	 * String Value of the {@link REFUND_L}  string identifier
	 */
	 public static final String REFUND_L = "RefundL";

	 /**
	 * String Value of the {@link CASH}  string identifier
	 */
	 public static final String CASH = "Cash";

	 /**
	 * String Value of the {@link ADD_GRATUITY}  string identifier
	 */
	 public static final String ADD_GRATUITY = "AddGratuity";

	 /**
	 * String Value of the {@link SKIP_GRATUITY}  string identifier
	 */
	 public static final String SKIP_GRATUITY = "SkipGratuity";

	 /**
	 * String Value of the {@link MANUAL_ENTER_CARD_NUMBER}  string identifier
	 */
	 public static final String MANUAL_ENTER_CARD_NUMBER = "ManualEnterCardNumber";

	 /**
	 * String Value of the {@link Total}  string identifier
	 */
	 public static final String Total = "Total";

	 /**
	 * String Value of the {@link CHANGE_LANGUAGE}  string identifier
	 */
	 public static final String CHANGE_LANGUAGE = "ChangeLanguage";

	 /**
	 * String Value of the {@link PROCESSING_PLEASE_WAIT}  string identifier
	 */
	 public static final String PROCESSING_PLEASE_WAIT = "ProcessingPleaseWait";

	 /**
	 * String Value of the {@link PAYMENT_TYPE_SELECTION}  string identifier
	 */
	 public static final String PAYMENT_TYPE_SELECTION = "PaymentTypeSelection";

	 /**
	 * String Value of the {@link TransactionAmount}  string identifier
	 */
	 public static final String TransactionAmount = "TransactionAmount";

	 /**
	 * String Value of the {@link MANUALENTRY}  string identifier
	 */
	 public static final String MANUALENTRY = "ManualEntry";

	 /**
	 * String Value of the {@link SWIPE}  string identifier
	 */
	 public static final String SWIPE = "Swipe";

	 /**
	 * String Value of the {@link STYLE}  string identifier
	 */
	 public static final String STYLE = "Style";

	/**
	 * String Value of the {@link APPLICATION_NOT_SUPPORTED}  string identifier
	 */
	 public static final String APPLICATION_NOT_SUPPORTED = "ApplicationNotSupported";

	/**
	 * String Value of the {@link SELECT_EMV_APPLICATION}  string identifier
	 */
	 public static final String SELECT_EMV_APPLICATION = "SelectEmvApplication";

	/**
	 * String Value of the {@link CASH_ADVANCE}  string identifier
	 */
	 public static final String CASH_ADVANCE = "CashAdvance";

	/**
	 * String Value of the {@link DebitAccountType}  string identifier
	 */
	 public static final String DebitAccountType = "DebitAccountType";

	/**
	 * String Value of the {@link UpdateInProgressDoNotDisconnect}  string identifier
	 */
	 public static final String UpdateInProgressDoNotDisconnect = "UpdateInProgressDoNotDisconnect";

	/**
	 * String Value of the {@link CREDIT}  string identifier
	 */
	 public static final String CREDIT = "Credit";

	/**
	 * String Value of the {@link DEBIT}  string identifier
	 */
	 public static final String DEBIT = "Debit";

	/**
	 * String Value of the {@link PRE_VALID_CARD}  string identifier
	 */
	 public static final String PRE_VALID_CARD = "PreValidCard";

	/**
	 * String Value of the {@link PLEASE_ENTER_ZIP_CODE}  string identifier
	 */
	 public static final String PLEASE_ENTER_ZIP_CODE  = "PleaseEnterZipCode";

	/**
	 * String Value of the {@link PLEASE_ENTER_NEW_AMOUNT}  string identifier
	 */
	 public static final String PLEASE_ENTER_NEW_AMOUNT  = "PleaseEnterNewAmount";

	/**
	 * String Value of the {@link OK}  string identifier
	 */
	 public static final String OK = "Ok";

	/**
	 * String value of the {@link BALANCE_INQUIRY} string identifier.
	 */
	public static final String BALANCE_INQUIRY = "BalanceInquiry";
	
	/**
	 * String value of the {@link VOYAGER} string identifier.
	 */
	public static final String VOYAGER = "Voyager";
	
	/**
	 * String value of the {@link WEX} string identifier.
	 */
	public static final String WEX = "Wex";
	
	/**
	 * String value of the {@link CASHBACK_UNAVAILABLE} string identifier.
	 */
	public static final String CASHBACK_UNAVAILABLE = "CashbackUnavailable";
	
	/**
	 * String value of the {@link TIP_ADJUST} string identifier.
	 */
	public static final String TIP_ADJUST = "TipAdjust";
	
	/**
	 * String value of the {@link LAST_PIN_TRY} string identifier.
	 */
	public static final String LAST_PIN_TRY = "LastPinTry";

	/**
	 * String value of the {@link VISA} string identifier.
	 */
	public static final String VISA = "Visa";
	
	/**
	 * String value of the {@link MASTERCARD} string identifier.
	 */
	public static final String MASTERCARD = "Mastercard";
	
	/**
	 * String value of the {@link AMEX} string identifier.
	 */
	public static final String AMEX = "Amex";
	
	/**
	 * String value of the {@link DISCOVER} string identifier.
	 */
	public static final String DISCOVER = "Discover";
	
	/**
	 * String value of the {@link CARTEBLANC} string identifier.
	 */
	public static final String CARTEBLANC = "CarteBlanc";
	
	/**
	 * String value of the {@link MBNA} string identifier.
	 */
	public static final String MBNA = "MBNA";
	
	/**
	 * String value of the {@link DINERSCLUB} string identifier.
	 */
	public static final String DINERSCLUB = "DinersClub";
	
	/**
	 * String value of the {@link CARTEBLEUE} string identifier.
	 */
	public static final String CARTEBLEUE = "CarteBleue";
	
	/**
	 *String value of the {@link JCB} string identifier. 
	 */
	public static final String JCB = "JCB";
	
	/**
	 *String value of the {@link CITYOFOTTOWA} string identifier. 
	 */
	public static final String CITYOFOTTOWA = "CityofOttowa";
	
	/**
	 *String value of the {@link LASER} string identifier. 
	 */
	public static final String LASER = "Laser";
	
	/**
	 *String value of the {@link PAYPAL} string identifier. 
	 */
	public static final String PAYPAL = "PayPal";
	
	/**
	 * String value of the {@link TORONTOPARKINGAUTH} string identifier.
	 */
	public static final String TORONTOPARKINGAUTH = "TorontoParkingAuth";
	
	/**
	 *String value of the {@link CHINAUNIONPAY} string identifier. 
	 */
	public static final String CHINAUNIONPAY = "ChinaUnionPay";
	
	/**
	 * String value of the {@link MAESTRO} string identifier.
	 */
	public static final String MAESTRO = "Maestro";

	/**
	 * String value of the {@link PIN} string identifier.
	 */
	public static final String PIN = "PIN";

	/**
	 * String value of the {@link ENTER_PIN} string identifier.
	 */
	public static final String ENTER_PIN = "EnterPin";
	
	/**
	 * String value of the {@link PREAUTH_I} string identifier.
	 */
	public static final String PREAUTH_I = "PreAuthI";
	
	/**
	 * String value of the {@link PREAUTH_C} string identifier.
	 */
	public static final String PREAUTH_C = "PreAuthC";
	
	/**
	 * String value of the {@link PREAUTH_D} string identifier.
	 */
	public static final String PREAUTH_D = "PreAuthD";
	
	/**
	 * String value of the {@link GRATUITY} string identifier.
	 */
	public static final String GRATUITY = "Gratuity";
	
	/**
	 * String value of the {@link PIN_OK} string identifier.
	 */
	public static final String PIN_OK = "PinOK";
	
	/**
	 * String value of the {@link PLEASE_REMOVE_CARD} string identifier.
	 */
	public static final String PLEASE_REMOVE_CARD = "PleaseRemoveCard";

	/**
	 * String value of the {@link PRESENT_ONE_CARD_ONLY} string identifier.
	 */
	public static final String PRESENT_ONE_CARD_ONLY = "PresentOneCardOnly";

	/**
	 * String value of the {@link RE_TAP_CARD} string identifier.
	 */
	public static final String RE_TAP_CARD = "ReTapCard";

	/**
	 * String value of the {@link FOOD_STAMP} string identifier.
	 */
	public static final String FOOD_STAMP = "FoodStamp";
	
	/**
	 * String value of the {@link FOOD_STAMP_PURCHASE} string identifier.
	 */
	public static final String FOOD_STAMP_PURCHASE = "FoodStampPurchase";
	
	/**
	 * String value of the {@link FOOD_STAMP_REFUND} string identifier.
	 */
	public static final String FOOD_STAMP_REFUND = "FoodStampRefund";
	
	/**
	 * String value of the {@link CASH_BENEFIT} string identifier.
	 */
	public static final String CASH_BENEFIT = "CashBenefit";
	
	/**
	 * String value of the {@link CASH_BENEFIT_PURCHASE} string identifier.
	 */
	public static final String CASH_BENEFIT_PURCHASE = "CashBenefitPurchase";
	
	/**
	 * String value of the {@link MONEY_TRANSFER_OCT} string identifier.
	 */
	public static final String MONEY_TRANSFER_OCT = "MoneyTransferOCT";
	
	/**
	 * String value of the {@link INVALID_CARD} string identifier.
	 */
	public static final String INVALID_CARD = "InvalidCard";

	/**
	 * String value of the {@link EXPIRED_CARD} string identifier.
	 */
	public static final String EXPIRED_CARD = "ExpiredCard";

	/**
	 * String value of the {@link RESTRICTED_CARD} string identifier.
	 */
	public static final String RESTRICTED_CARD = "RestrictedCard";
	
	/**
	 * String value of the {@link INCORRECT_PIN} string identifier.
	 */
	public static final String INCORRECT_PIN = "IncorrectPin";
	
	/**
	 * String value of the {@link INVALID_SECURITY_CODE} string identifier.
	 */
	public static final String INVALID_SECURITY_CODE = "InvalidSecurityCode";
	
	/**
	 * String value of the {@link INVALID_CAVV} string identifier.
	 */
	public static final String INVALID_CAVV = "InvalidCAVV";

	/**
	 * String value of the {@link SECURITY_CODE_FAILURE} string identifier.
	 */
	public static final String SECURITY_CODE_FAILURE = "SecurityCodeFailure";

	/**
	 * String value of the {@link PHONE_NUMBER} string identifier.
	 */
	public static final String PHONE_NUMBER = "PhoneNumber";

	/**
	 * String value of the {@link INVALID_TRANSACTION} string identifier.
	 */
	public static final String INVALID_TRANSACTION = "InvalidTransaction";

	/**
	 * String value of the {@link INVALID_TRANSACTION_TYPE} string identifier.
	 */
	public static final String INVALID_TRANSACTION_TYPE = "InvalidTransactionType";

	/**
	 * The value equals the field name, as with the other identifiers in this class.
	 */
	public static final String ENGINEERS_TEST = "EngineersTest";

	/**
	 * String value of the {@link SIGNATURE_NOT_REQUIRED} string identifier.
	 */
	public static final String SIGNATURE_NOT_REQUIRED = "SignatureNotRequired";

	/** String value of the {@link ISSUER_UNAVAILABLE} string identifier. */
	public static final String ISSUER_UNAVAILABLE = "IssuerUnavailable";

	/** String value of the {@link TEMPORARILY_UNAVAILABLE} string identifier. */
	public static final String TEMPORARILY_UNAVAILABLE = "TemporarilyUnavailable";

	/**
	 * The fallback for null input and for every unmapped language or country, so changing it
	 * changes all of those results at once. It must stay declared after EN_US. A static field
	 * whose initializer is not a compile-time constant cannot be named before its declaration.
	 */
	private static final Locale defaultLocale = EN_US;
	//endregion Constants
	
	//region Methods
	
	/**
	 * Method to get the matching {@link java.util.Locale} for a {@link ECLLanguageInformation}.
	 * 
	 * @param languageInformation
	 * The specified {@link ECLLanguageInformation} instance.
	 * 
	 * @return
	 * The matching {@link java.util.Locale} object.
	 */
	public static Locale getLocaleForECLLanguageInformation(ECLLanguageInformation languageInformation) {
		// A missing object, language code or country code returns the default locale before the
		// fallback lookup. So neither the lookup nor the switch below ever receives a null from
		// the caller's input.
		if (languageInformation == null ||  languageInformation.getLanguageCode() == null ||  languageInformation.getCountryCode() == null) {
			return getDefaultLocale();
		}
		
		// The switch reads the codes of the fallback returned here, not the caller's own codes.
		// The locale is therefore picked after the language has been replaced by its fallback.
		ECLLanguageInformation fallback = ECLLanguageUtils.getFallbackLanguage(languageInformation);
		ECLLanguageCode languageCode = fallback.getLanguageCode();
		ECLCountryCode countryCode = fallback.getCountryCode();
		
		// Only English and French are mapped. This method can only return EN_CA, FR_CA or the
		// default locale, so EN_IE, EN_GB, PL_PL, ES_ES and DE_DE are never produced here even
		// though they are declared above.
		switch(languageCode) {
			case ENGLISH:
				switch (countryCode) {
					// Canada is the only English country with its own locale. Every other English
					// country code falls to the default, so English with a non-Canadian country
					// yields en-US.
					case CA:
						return ECLCommerceStringManager.EN_CA;
				// This covers every English country except CA, so adding a locale for another
				// English country needs a new case above this one.
				default:
					return ECLCommerceStringManager.getDefaultLocale();
				}
			// French ignores the country code entirely. French with any country yields fr-CA,
			// because there is no nested country switch as there is for English.
			case FRENCH:
				return FR_CA;
			// Every language other than English and French lands here and gets the default locale.
			// This includes Polish, Spanish and German, which have locale constants declared in
			// this class.
			default:
				return ECLCommerceStringManager.getDefaultLocale();
		}
	}
	
	/**
	 * Method to get the default {@link java.util.Locale} for the {@link ECLCommerceStringManager}.
	 * 
	 * @return
	 * The default {@link java.util.Locale} for the {@link ECLCommerceStringManager}.
	 */
	public static Locale getDefaultLocale()
    {
        // Every caller receives the same shared Locale instance. Locale is immutable, so no copy
        // is made.
        return defaultLocale;
    }
	
	//endregion Methods
}
