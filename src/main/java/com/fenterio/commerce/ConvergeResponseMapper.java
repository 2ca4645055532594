/*
 * Turns the string fields of Converge gateway replies into the library's own types: authorization
 * results, response codes, errors, transaction types and states, card schemes, AVS codes, yes/no
 * flags, money, tax and DCC details. Four static lookup tables back the text-to-enum conversions;
 * they are filled once when the class loads and only read afterwards. Most of the other helpers
 * are small parsers that return a fixed fallback on null or empty input instead of throwing. The
 * authorization outcome is decided in one place, parseAuthorizationResult, and
 * resolveAuthorizationResult and both EMV outcome adjusters build on it. Errors follow a separate
 * chain: toCommerceError first refines the gateway code using the message text, then falls back to
 * a broad code-to-category switch.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLDccAmount;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLMoneyUtil;
import com.fenterio.commerce.datatype.ECLSignatureOption;
import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.commerce.datatype.ECLTax;
import com.fenterio.commerce.datatype.ECLTaxType;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;
import com.fenterio.commerce.datatype.ECLTriState;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds only static helpers. The class itself is package-private, so even its public methods can
 * be named only from this package.
 */
class ConvergeResponseMapper {

    /**
     * Keyed by the text of response-message constants. The lookup upper-cases the incoming message
     * first, so a reply matches only when its upper-cased text equals a key exactly. No trimming
     * or partial matching happens here; the one prefix rule lives in parseAuthorizationResult.
     */
    private static final Map<String, ECLTransactionAuthorizationResult> authResultByMessage = new HashMap<>();
    /**
     * Maps gateway transaction-type text to library types, many-to-one. Chip, swipe and plain
     * variants of the same operation share a result, so a library type cannot be mapped back to a
     * single gateway code.
     */
    private static final Map<String, ECLTransactionType> transactionTypeByCode = new HashMap<>();
    /**
     * Keys are three-letter status codes in upper case, which matches the upper-casing done by
     * toTransactionState.
     */
    private static final Map<String, ECLTransactionState> transactionStateByCode = new HashMap<>();
    /**
     * Holds both the full scheme names and their short forms. Unlike the other tables, it is
     * queried without upper-casing, so callers must pass the text in upper case.
     */
    private static final Map<String, ECLCardTenderScheme> cardSchemeByCode = new HashMap<>();

    static {
        // Static initializers run in source order, so the map fields above are created before this
        // block runs; moving the block above them would make each put hit a null map. The four
        // fills touch separate maps, so their order among themselves does not matter.
        initTransactionTypeMappings();
        initAuthResultMappings();
        initTransactionStateMappings();
        initCardSchemeMappings();
    }

    private ConvergeResponseMapper() {
        // no instances
    }

    /**
     * Parses a plain decimal integer and turns every failure into 0. Null, empty, "12.5", " 12"
     * (parseInt does not trim) and values past int range such as "3000000000" all give 0. Because
     * toCommerceError reads 0 as no error, an unparseable code passed through here looks the same
     * as success.
     */
    static int parseIntOrZero(String raw) {
        try {
            return Integer.parseInt(raw);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Returns null for code 0, which means no error. Otherwise the numeric code becomes a gateway
     * enum that is used twice. First, combined with the message text, it picks the library code of
     * the outer error. Second, it is kept with the raw message in a one-element list of underlying
     * errors. For example, FieldTooLarge with a message naming ssl_description yields a
     * description-limit error that wraps the original gateway error.
     */
    static ECCError toCommerceError(int errorCode, String errorMessage) {
        if (errorCode == 0) {
            return null;
        }
        ECLConvergeError.Codes converge = ECLConvergeError.Codes.fromCode(errorCode);
        return ECLCommerceError.error(mapErrorCodeWithDetail(converge, errorMessage), Collections.<ECCError>singletonList(new ECLConvergeError(converge, errorMessage)));
    }

    /**
     * A non-empty gateway code is passed through unchanged, whatever the authorization result.
     * Only a null or empty code is built here: APPROVED gives AA, PARTIALLY_APPROVED gives AP, and
     * every other result, null included, gives ND. For example, ("", DECLINED) yields ND, while
     * ("XY", DECLINED) keeps XY.
     */
    static ECLResponseCode toResponseCode(String fenterioResponseCode, ECLTransactionAuthorizationResult authorizationResult) {
        String code = fenterioResponseCode;
        if (fenterioResponseCode == null || fenterioResponseCode.isEmpty()) {
            if (authorizationResult == ECLTransactionAuthorizationResult.APPROVED) {
                code = "AA";
            } else if (authorizationResult == ECLTransactionAuthorizationResult.PARTIALLY_APPROVED) {
                code = "AP";
            } else {
                code = "ND";
            }
        }
        return new ECLResponseCode(code);
    }

    /**
     * Checks rules in a fixed order, and the first rule that fires wins. A transaction id starting
     * with T or t is rejected outright, even if the message reads as an approval. Next, a blank
     * message falls back to the numeric result field. Then the upper-cased message is looked up
     * exactly, with plain declines refined by the issuer code, and then tested against the
     * call-ref prefix. Anything else is UNKNOWN. The response itself must be non-null, since its
     * fields are read without a check.
     */
    static ECLTransactionAuthorizationResult parseAuthorizationResult(ConvergeResponse response) {
        // 1. Transaction id starting with 'T' is rejected
        if (!ECLStringUtil.isNullOrEmpty(response.ssl_txn_id, true)
                && (response.ssl_txn_id.startsWith("T") || response.ssl_txn_id.startsWith("t"))) {
            // The emptiness check before this return guards the startsWith calls against a null
            // id.
            return ECLTransactionAuthorizationResult.REJECTED;
        }

        // 2. Look at the result message
        String message = response.ssl_result_message;
        // With an empty message only the ssl_result field can decide, and parseApprovalCode treats
        // anything but 0 as a decline.
        if (message == null || message.isEmpty()) {
            // No message? Use the result code
            return parseApprovalCode(response.ssl_result);
        } else {
            // Upper-casing lets mixed-case replies match both the table and the prefix test; the
            // response field itself is left unchanged.
            message = response.ssl_result_message.toUpperCase();
            // 2.1 Message is known?
            if (authResultByMessage.containsKey(message)) {
                ECLTransactionAuthorizationResult result = authResultByMessage.get(message);

                // special case for card usage exceeded count
                if (result == ECLTransactionAuthorizationResult.DECLINED) {
                    // Only a result of exactly DECLINED is refined. The five messages mapped to
                    // DECLINED in the table become CARD_USAGE_EXCEEDED_COUNT when the issuer
                    // response says so; every other table result is returned as it is.
                    ConvergeIssuerResponseCode issuerCode = ConvergeIssuerResponseCode.fromString(response.ssl_issuer_response);
                    if (issuerCode == ConvergeIssuerResponseCode.CARD_USAGE_EXCEEDED_COUNT) {
                        return ECLTransactionAuthorizationResult.CARD_USAGE_EXCEEDED_COUNT;
                    }
                }

                return result;
            }
            // 2.2 Message starts with the declined call-ref text?
            if (message.startsWith(ConvergeResponseMessage.CREDITCARD_AUTHORIZATION_RESPONSE_DECLINED_CALL_REF.toString())) {
                // An exact call-ref message is already caught by the table lookup above. This
                // prefix test catches replies that carry extra text after it and gives them the
                // same result.
                return ECLTransactionAuthorizationResult.DECLINED_CONTACT_SUPPORT_CENTER;
            } else {
                // 2.3 Unrecognized message
                return ECLTransactionAuthorizationResult.UNKNOWN;
            }
        }
    }

    /**
     * After an EMV reversal: unless the gateway's reply approves the reversal, the outcome is
     * reported as declined. The outcome itself is changed and returned.
     */
    static ECLEmvCardTransactionOutcome markDeclinedIfNotApproved(ECLEmvCardTransactionOutcome outcome, ConvergeResponse response) {
        // Calls parseAuthorizationResult directly, not resolveAuthorizationResult, so a response
        // carrying an error code is judged only by its message and result fields. Any result
        // isApproved accepts is kept; any other result, or a missing response, overwrites the
        // field with DECLINED. The outcome is dereferenced without a check, so it must not be
        // null.
        if (response == null || !ECLTransactionAuthorizationResult.isApproved(parseAuthorizationResult(response))) {
            outcome.authorizationResult = ECLTransactionAuthorizationResult.DECLINED;
        }
        return outcome;
    }

    /**
     * Upper-cases the status and looks it up among the three-letter codes; null, empty and
     * unlisted codes give UNKNOWN. For example, "stl" becomes COMMITTED, while "STL " with a
     * trailing space becomes UNKNOWN because nothing trims.
     */
    static ECLTransactionState toTransactionState(String status) {
        if (status != null && !status.isEmpty()) {
            status = status.toUpperCase(); // just to be sure
            if (transactionStateByCode.containsKey(status)) {
                return transactionStateByCode.get(status);
            }
        }
        return ECLTransactionState.UNKNOWN;
    }

    /**
     * Upper-cases the text and looks it up in the type table. Null, empty or unlisted text all
     * give UNKNOWN, so callers cannot tell a missing field from an unrecognized one.
     */
    static ECLTransactionType toTransactionType(String type) {
        if (type != null && !type.isEmpty()) {
            type = type.toUpperCase(); // just to be sure
            if (transactionTypeByCode.containsKey(type)) {
                return transactionTypeByCode.get(type);
            } else {
                return ECLTransactionType.UNKNOWN;
            }
        } else {
            return ECLTransactionType.UNKNOWN;
        }
    }

    /**
     * Exact, case-sensitive lookup of full or short scheme names. "MC" and "MASTERCARD" both give
     * MASTERCARD, but "mc" or " VISA" give UNKNOWN, as do null and empty.
     */
    static ECLCardTenderScheme toCardTenderScheme(String scheme) {
        if (scheme != null && !scheme.isEmpty()) {
            if (cardSchemeByCode.containsKey(scheme)) {
                return cardSchemeByCode.get(scheme);
            } else {
                return ECLCardTenderScheme.UNKNOWN;
            }
        } else {
            return ECLCardTenderScheme.UNKNOWN;
        }
    }

    /**
     * Returns null for a null outcome; otherwise it changes and returns the same object. Only an
     * exact APPROVED result is turned into DECLINED, so PARTIALLY_APPROVED and all decline results
     * stay as they were. Because it goes through resolveAuthorizationResult, a response with an
     * error code counts as DECLINED and leaves the outcome alone.
     */
    static ECLEmvCardTransactionOutcome markDeclinedIfApproved(ECLEmvCardTransactionOutcome emv, ConvergeResponse response) {
        if (emv != null) {
            if (response != null) {
                if (resolveAuthorizationResult(response) == ECLTransactionAuthorizationResult.APPROVED) {
                    // Changes the result through updateResult, while markDeclinedIfNotApproved
                    // assigns the field directly.
                    emv.updateResult(ECLTransactionAuthorizationResult.DECLINED);
                }
            } else {
                // No response is treated as declined
                emv.updateResult(ECLTransactionAuthorizationResult.DECLINED);
            }
            return emv;
        } else {
            return null;
        }
    }

    static ECLMoneySupportingNegativeMoney toMoneySupportingNegative(ECLCurrencyCode currencyCode, String amount) {
        // Any missing input gives null rather than a zero amount.
        if (currencyCode == null || amount == null || amount.isEmpty()) {
            return null;
        } else {
            // The sign is split off after conversion, so the money object stores a non-negative
            // magnitude plus a flag. If the conversion yields -1250, the result holds 1250 with
            // isNegative true; 1250 stays 1250 with false.
            long total = ECLMoneyUtil.convertStringToAmount(amount, currencyCode.toString());
            boolean isNegative = false;
            if (total < 0) {
                isNegative = true;
                // (long) - 1 parses as a cast applied to -1, so this line simply negates total.
                total = total * (long) - 1;
            }
            return new ECLMoneySupportingNegativeMoney(currencyCode, total, isNegative);
        }
    }

    private static ECLTransactionAuthorizationResult parseApprovalCode(String approvalCode) {
        // Trims before comparing, so " 0 " approves. Null, empty, "00" and "1" all decline, since
        // only the exact text 0 counts.
        if (approvalCode != null && approvalCode.trim().equals("0")) {
            return ECLTransactionAuthorizationResult.APPROVED;
        } else {
            return ECLTransactionAuthorizationResult.DECLINED;
        }
    }

    /**
     * Any non-null error code means DECLINED without reading the message at all, so a reply whose
     * message says approval is still a decline. Without an error code this is exactly
     * parseAuthorizationResult, including the rule for T-prefixed ids.
     */
    static ECLTransactionAuthorizationResult resolveAuthorizationResult(ConvergeResponse convergeResponse) {
        // if error code is available it always means declined
        if (convergeResponse.errorCode != null) {
            return ECLTransactionAuthorizationResult.DECLINED;
        } else {
            return parseAuthorizationResult(convergeResponse);
        }
    }

    static Map<ECLTaxType, ECLTax> toTaxMap(ECLCurrencyCode currencyCode, String ssl_salestax) {
        // Always returns a new mutable map, empty when the tax text cannot be converted, so
        // callers never get null.
        Map<ECLTaxType, ECLTax> taxMap = new HashMap();
        ECLMoney val = ECLMoneyUtil.convertStringToMoney(currencyCode, ssl_salestax);
        if (val != null) {
            ECLTaxType type = ECLTaxType.SALE_GENERAL;
            // At most one entry is produced, and it is always filed under SALE_GENERAL.
            taxMap.put(type, new ECLTax(type, val));
        }
        return taxMap;
    }

    /**
     * Reads 1 as YES and 0 as NO by exact text. Null, empty and everything else, such as " 1" or
     * "true", give UNKNOWN. The null check must come first because equals is called on the value.
     */
    static ECLTriState parseTriStateNumeric(String value) {
        if (value == null || value.isEmpty()) {
            return ECLTriState.UNKNOWN;
        }
        if (value.equals("1")) {
            return ECLTriState.YES;
        }
        if (value.equals("0")) {
            return ECLTriState.NO;
        }
        return ECLTriState.UNKNOWN;
    }

    /**
     * Case-sensitive: only "Y" and "N" are recognized, so "y", "yes" and blanks give UNKNOWN.
     */
    static ECLTriState parseTriStateYesNo(String value) {
        if (value == null || value.isEmpty()) {
            return ECLTriState.UNKNOWN;
        }
        if (value.equals("Y")) {
            return ECLTriState.YES;
        }
        if (value.equals("N")) {
            return ECLTriState.NO;
        }
        return ECLTriState.UNKNOWN;
    }

    /**
     * Returns only two values despite the tri-state type. Only exact "Y" gives YES; null, empty,
     * "N", "y" and anything else give NO, so UNKNOWN is never returned.
     */
    static ECLTriState parseYesFlag(String value) {
        if (value == null || value.isEmpty()) {
            return ECLTriState.NO;
        }
        return value.equals("Y") ? ECLTriState.YES : ECLTriState.NO;
    }

    /**
     * Refines two gateway codes by looking for field names inside the message text and defers to
     * the generic mapping for all others. The substring tests are case-sensitive, and a null
     * message skips them all. InvalidField without ssl_tip_amount falls through to the generic
     * switch. FieldTooLarge is always settled here, falling back to ECLTransactionFieldTooLong
     * when no known field name appears.
     */
    private static ECLCommerceError.Codes mapErrorCodeWithDetail(ECLConvergeError.Codes convergeCode, String errorMessage) {
        // Check for specific Converge error codes based on message content
        if (convergeCode == ECLConvergeError.Codes.InvalidField &&
                errorMessage != null && errorMessage.contains("ssl_tip_amount")) {
            return ECLCommerceError.Codes.ECLTransactionTipNotAllowedForAccount;
        }

        // Handle field-specific limit exceeded errors
        if (convergeCode == ECLConvergeError.Codes.FieldTooLarge) {
            // The field names are tested in this order and the first hit wins, so a message naming
            // both ssl_description and ssl_avs_zip reports the description limit.
            if (errorMessage != null && errorMessage.contains("ssl_description")) {
                return ECLCommerceError.Codes.ECLTransactionDescriptionLimitExceeded;
            } else if (errorMessage != null && errorMessage.contains("ssl_avs_zip")) {
                return ECLCommerceError.Codes.ECLTransactionAvsZipCharLimitExceeded;
            } else if (errorMessage != null && errorMessage.contains("ssl_avs_address")) {
                return ECLCommerceError.Codes.ECLTransactionAvsAddressCharLimitExceeded;
            } else if (errorMessage != null && errorMessage.contains("ssl_merchant_txn_id")) {
                return ECLCommerceError.Codes.ECLTransactionMerchantReferenceIdCharLimitExceeded;
            }
            // Default for field too large
            return ECLCommerceError.Codes.ECLTransactionFieldTooLong;
        }

        // Fall back to converge code mapping
        return mapConvergeErrorCode(convergeCode);
    }

    /**
     * Groups gateway codes into broader library categories. Any code not listed lands on
     * ECLTransactionFailure through the default branch.
     */
    private static ECLCommerceError.Codes mapConvergeErrorCode(ECLConvergeError.Codes convergeCode) {
        switch (convergeCode) {
            // Communication/Transport
            case GatewayNotResponding:
            // Transport-level failures share one category, so this code alone cannot tell a
            // timeout from a gateway error. The original gateway error stays available in the
            // wrapped list built by toCommerceError.
            case TimeOut:
            case AdapterError:
            case GatewayError:
                return ECLCommerceError.Codes.ECLTransportCommunicationFailure;

            // System unavailable
            case SystemUnavailable:
                return ECLCommerceError.Codes.ECLSystemUnavailable;

            // Credential/Authentication
            case InvalidCredentials:
            // All credential and identity problems collapse into one invalid-credentials code.
            case MidOrUserIdInvalid:
            case MidNotSupplied:
            case PinInvalid:
            case PinMissing:
            case CredentialsInvalid:
            case UserIdMissing:
                return ECLCommerceError.Codes.ECLTransactionInvalidCredentials;

            // Access/Permission
            case Denied:
            case NotPermitted:
            case KeyedCheckIsNotAllowedForThisTerminal:
            case HttpNotAllowed:
            case HttpReferrerInvalid:
                return ECLCommerceError.Codes.ECLTransactionInvalidTransactionForAccount;

            // A missing field is kept apart from the large invalid-request group below and is
            // reported as a bad request.
            case MissingField:
                return ECLCommerceError.Codes.ECLTransactionRequestBad;

            // Request/Validation
            case InvalidType:
            // This broad validation group also holds cases such as RequestExceedsBalance and
            // CardAlreadyActive, which therefore surface as invalid requests rather than declines.
            case ReceiptUrlMissing:
            case InvalidInstallmentID:
            case InvalidRecurringID:
            case InvalidInstallmentNumber:
            case InvalidPaymentDate:
            case InvalidBillingCycle:
            case InvalidImageData:
            case InvalidKeyPointer:
            case InvalidField:
            case MinimumLengthError:
            case MissingMACValue:
            case MICRDataAndImageMismatch:
            case InvalidMICRData:
            case InvalidVoucherNumber:
            case InvalidEGCTenderType:
            case InvalidEGCTransactionType:
            case SurchargeInvalid:
            case AccountTypeInvalid:
            case TaxInvalid:
            case FieldTooLarge:
            case InvalidBatchFileExtension:
            case InvalidBatchFileFormat:
            case InvalidBatchFileName:
            case MissingBatchFile:
            case InvalidResponseFileName:
            case MissingResponseFileName:
            case InvalidTip:
            case EndOfMonthAndNextPaymentDateCombinationMismatch:
            case SwipeDataIsNotAllowedForThisMarketSegment:
            case ExceededThe10MinutesWindow:
            case HalfOfMonthAndNextPaymentDateCombinationMismatch:
            case InvalidHalfOfMonthValue:
            case InvalidEndOfMonthValue:
            case InvalidResponseFileLength:
            case InvalidFieldsInTheBatchFile:
            case FileAlreadyImported:
            case InvalidTransactionTypePresentInBatchFile:
            case InvalidBatchImportRequest:
            case MissingTravelInformation:
            case TransactionCurrencyMismatch:
            case InvalidTravelInformation:
            case TransactionTimeExceeded:
            case InvalidCountryCode:
            case InvalidAmount:
            case InvalidBINOverrideValue:
            case InvalidDBAName:
            case ValueForSsl_xidIsRequired:
            case ValuesForSsl_3dsecure_valueAndSsl_xidAreRequired:
            case MasterPassIsNotSetupForThisTerminal:
            case EmvNotAllowedForThisCardType:
            case InvalidPOSEntryModeCardDataCombination:
            case InvalidMerchantIPAddress:
            case InvalidMobileIndicator:
            case MissingCheckHolderInformation:
            case InvalidCheckNumber:
            case InvalidBankRoutingNumber:
            case InvalidBankAccountNumber:
            case InvalidAgreementIndicatorValue:
            case InvalidBankAccountTypeValue:
            case RequestExceedsBalance:
            case CardAlreadyActive:
            case InvalidCardType:
            case InvalidRequest:
                return ECLCommerceError.Codes.ECLTransactionInvalidTransactionRequest;

            // Card/Payment validation
            case InvalidToken:
                return ECLCommerceError.Codes.ECLTransactionInvalidToken;

            case InvalidTransactionID:
                return ECLCommerceError.Codes.ECLTransactionInvalidTransactionId;

            case PanInvalid:
                return ECLCommerceError.Codes.ECLTransactionInvalidCardNumber;

            case ExpiryInvalid:
                return ECLCommerceError.Codes.ECLTransactionInvalidExpiry;

            // Refund and cash-back amount problems share the generic amount-invalid code.
            case AmountInvalid:
            case CashBackAmountInvalid:
            case RefundExcessive:
                return ECLCommerceError.Codes.ECLTransactionAmountInvalid;

            case InvalidCardPresentIndicator:
                return ECLCommerceError.Codes.ECLTransactionInvalidCardPresentIndicator;

            // CVV2
            case Cvv2Missing:
            case Cvv2NoData:
                return ECLCommerceError.Codes.ECLTransactionMissingCvv2;

            case InvalidCVV2Value:
            case InvalidCVV2IndicatorValue:
                return ECLCommerceError.Codes.ECLTransactionInvalidCvv2;

            // PIN
            case MissingPinData:
                return ECLCommerceError.Codes.ECLTransactionRequiresPin;

            // Card data
            case InvalidTrackData:
            // DeclinedInvalidCard joins the card-data group here rather than the decline group
            // further down.
            case InvalidTrack2Data:
            case InvalidCardInformation:
            case DeclinedInvalidCard:
                return ECLCommerceError.Codes.ECLCardReaderCardDataInvalid;

            // Signature
            case SignatureAlreadyInSystem:
            case SignatureIsNotAllowedForThisMarketSegment:
            case SignatureImageExceedsSizeLimitation:
            case SignatureNotAllowedForCard:
                return ECLCommerceError.Codes.ECLTransactionSignatureServerRejected;

            // Signature format and type problems are reported as an unsupported format. Rejections
            // of an otherwise readable signature go to the server-rejected code above.
            case SignatureFormatInvalid:
            case SignatureTypeInvalid:
                return ECLCommerceError.Codes.ECLUnsupportedSignatureFormat;

            // Currency
            case TransactionCurrencyIsNotAllowedForThisTerminal:
            case UnsupportedTransactionCurrency:
            case InvalidTransactionCurrency:
            case TransactionCurrencyIsNotAllowedForThisCardType:
                return ECLCommerceError.Codes.ECLTransactionUnsupportedCurrency;

            // Email
            case EmailInvalid:
                return ECLCommerceError.Codes.ECLTransactionEmailInvalid;

            case EmailIsNotSetupForThisTerminal:
                return ECLCommerceError.Codes.ECLTransactionEmailNotConfigured;

            // Search
            case InvalidSearchCriteria:
            case InvalidSearchDate:
            case InvalidSearchCardBrand:
            case InvalidSearchCardType:
            case InvalidSearchAmount:
            case InvalidSearchTransaction:
                return ECLCommerceError.Codes.ECLTransactionSearchRequestBad;

            // OCT
            case OctNotEligible:
                return ECLCommerceError.Codes.ECLTransactionOctNotEligible;

            // Healthcare
            case InvalidHealthcareAmountCalculation:
                return ECLCommerceError.Codes.ECLTransactionInvalidHealthcareAmountCalculation;

            case InvalidTotalAmountForHealthcare:
                return ECLCommerceError.Codes.ECLTransactionInvalidTotalAmountForHealthcare;

            // Transaction declines (various specific messages rolled into decline codes)
            case Declined:
            // Every gateway decline variant, including retry and call-center messages, folds into
            // the single declined code. Finer detail lives only in the wrapped gateway error.
            case ManualTransactionDeclined:
            case DeclinedHelp:
            case DeclinedExpiredCard:
            case DeclinedIncorrectPIN:
            case DeclinedInvalidTermID:
            case DeclinedInvalidTermID1:
            case DeclinedInvalidTermID2:
            case DeclinedInvalidVoidData:
            case DeclinedInvalidRegKey:
            case DeclinedInvalidPacket:
            case DeclinedInvalidLRC:
            case DeclinedInvalidResponse:
            case DeclinedInvalidLRCInResponse:
            case DeclinedInvalidRecordNumberInResponse:
            case DeclinedPickUpCard:
            case DeclinedAmountError:
            case DeclinedApplTypeError:
            case ServiceFeeTransactionDeclined:
            case DeclinedReqExceedsBal:
            case DeclinedRecordNotFound:
            case DeclinedNotOnFile:
            case DeclinedMustSettleMMDD:
            case DeclinedServNotAllowed:
            case DeclinedSeqErrPlsCall:
            case DeclinedCallAuthCenter:
            case DeclinedCallRef:
            case DeclinedCVV2:
            case DeclinedPleaseRetryXXXX:
                return ECLCommerceError.Codes.ECLTransactionDeclined;
            // Reached by every code not named in this switch.
            default:
                return ECLCommerceError.Codes.ECLTransactionFailure;
        }
    }

    /**
     * Fills the type table, where several gateway codes share one library type. A later put with
     * the same key text would replace an earlier one. The static block runs this before any call
     * to toTransactionType can happen.
     */
    private static void initTransactionTypeMappings() {
        // Pre-authorization
        transactionTypeByCode.put(ConvergeResponseTransactionType.PREAUTHORIZATION.toString(), ECLTransactionType.PRE_AUTH);
        // Chip and swipe pre-authorizations count as plain PRE_AUTH; completion and deletion keep
        // their own types.
        transactionTypeByCode.put(ConvergeResponseTransactionType.PREAUTH_EMV_CHIP.toString(), ECLTransactionType.PRE_AUTH);
        transactionTypeByCode.put(ConvergeResponseTransactionType.PREAUTH_EMV_SWIPE.toString(), ECLTransactionType.PRE_AUTH);
        transactionTypeByCode.put(ConvergeResponseTransactionType.PREAUTH_COMPLETE.toString(), ECLTransactionType.PRE_AUTH_COMPLETE);
        transactionTypeByCode.put(ConvergeResponseTransactionType.PREAUTH_DELETE.toString(), ECLTransactionType.PRE_AUTH_DELETE);
        // Refund
        transactionTypeByCode.put(ConvergeResponseTransactionType.RETURN.toString(), ECLTransactionType.REFUND);
        // Sale
        transactionTypeByCode.put(ConvergeResponseTransactionType.SALE.toString(), ECLTransactionType.SALE);
        // EMV chip and swipe sales, debit sales and signature records all report as SALE, while an
        // EMV chip return reports as REFUND.
        transactionTypeByCode.put(ConvergeResponseTransactionType.EMV_CHIP_SALE.toString(), ECLTransactionType.SALE);
        transactionTypeByCode.put(ConvergeResponseTransactionType.EMV_SWIPE_SALE.toString(), ECLTransactionType.SALE);
        transactionTypeByCode.put(ConvergeResponseTransactionType.EMV_CHIP_RETURN.toString(), ECLTransactionType.REFUND);
        transactionTypeByCode.put(ConvergeResponseTransactionType.DEBIT_SALE.toString(), ECLTransactionType.SALE);
        transactionTypeByCode.put(ConvergeResponseTransactionType.SIGNATURE.toString(), ECLTransactionType.SALE);
        // Tip
        transactionTypeByCode.put(ConvergeResponseTransactionType.UPDATE_TIP.toString(), ECLTransactionType.TIP_ADJUST);
        // Forced sale
        transactionTypeByCode.put(ConvergeResponseTransactionType.FORCE.toString(), ECLTransactionType.FORCED_SALE);
        // Void
        transactionTypeByCode.put(ConvergeResponseTransactionType.VOID.toString(), ECLTransactionType.VOID);
        // Money Transfer OCT Disbursement
        transactionTypeByCode.put(ConvergeResponseTransactionType.MONEY_TRANSFER_OCT_DISBURSEMENT.toString(), ECLTransactionType.MONEY_TRANSFER_OCT);
        // Inquiry (balance)
        transactionTypeByCode.put(ConvergeResponseTransactionType.INQUIRY.toString(), ECLTransactionType.BALANCE_INQUIRY);
        // Cash advance
        transactionTypeByCode.put(ConvergeResponseTransactionType.CASH_ADVANCE.toString(), ECLTransactionType.CASH_ADVANCE);
        // Chip and swipe cash advances share the plain cash-advance type.
        transactionTypeByCode.put(ConvergeResponseTransactionType.EMV_CHIP_CASH_ADVANCE.toString(), ECLTransactionType.CASH_ADVANCE);
        transactionTypeByCode.put(ConvergeResponseTransactionType.EMV_SWIPE_CASH_ADVANCE.toString(), ECLTransactionType.CASH_ADVANCE);
    }

    /**
     * Fills the message table consulted by parseAuthorizationResult. Keys are the text of the
     * message constants, and where two puts use the same text the later one stands. Several
     * messages share a result; for example, three messages map to duplicate-transaction and four
     * map to temporarily-unavailable.
     */
    private static void initAuthResultMappings() {
        authResultByMessage.put(ConvergeResponseMessage.CARD_AUTHORIZATION_RESPONSE_PLEASE_RETRY5270.toString(), ECLTransactionAuthorizationResult.TEMPORARILY_UNAVAILABLE);
        // APPROVALS
        authResultByMessage.put(ConvergeResponseMessage.CREDITCARD_AUTHORIZATION_RESPONSE_APPROVAL.toString(), ECLTransactionAuthorizationResult.APPROVED);
        authResultByMessage.put(ConvergeResponseMessage.CREDITCARD_AUTHORIZATION_RESPONSE_APPROVAL2.toString(), ECLTransactionAuthorizationResult.APPROVED);
        authResultByMessage.put(ConvergeResponseMessage.CREDITCARD_AUTHORIZATION_RESPONSE_APPROVAL3.toString(), ECLTransactionAuthorizationResult.APPROVED);
        authResultByMessage.put(ConvergeResponseMessage.CREDITCARD_AUTHORIZATION_RESPONSE_APPROVAL4.toString(), ECLTransactionAuthorizationResult.APPROVED);
        authResultByMessage.put(ConvergeResponseMessage.CREDITCARD_AUTHORIZATION_RESPONSE_SUCCESS.toString(), ECLTransactionAuthorizationResult.APPROVED);
        // Declines
        authResultByMessage.put(ConvergeResponseMessage.CREDITCARD_AUTHORIZATION_RESPONSE_CANNOT_CONVERT.toString(), ECLTransactionAuthorizationResult.DECLINED);
        authResultByMessage.put(ConvergeResponseMessage.CREDITCARD_AUTHORIZATION_RESPONSE_DECLINED_T4.toString(), ECLTransactionAuthorizationResult.DECLINED);
        // The five entries mapped to DECLINED in this group are the only ones the issuer-code
        // check in parseAuthorizationResult can refine.
        authResultByMessage.put(ConvergeResponseMessage.CREDITCARD_AUTHORIZATION_RESPONSE_DECLINED.toString(), ECLTransactionAuthorizationResult.DECLINED);
        authResultByMessage.put(ConvergeResponseMessage.CREDITCARD_AUTHORIZATION_RESPONSE_ERROR.toString(), ECLTransactionAuthorizationResult.DECLINED);
        authResultByMessage.put(ConvergeResponseMessage.CREDITCARD_AUTHORIZATION_RESPONSE_SUSPECTED_FRAUD.toString(), ECLTransactionAuthorizationResult.DECLINED);
        // Partial approvals sit among the declines but map to PARTIALLY_APPROVED, which
        // toResponseCode turns into AP when the gateway code is blank.
        authResultByMessage.put(ConvergeResponseMessage.CREDITCARD_AUTHORIZATION_RESPONSE_PARTIAL_APPROVAL.toString(), ECLTransactionAuthorizationResult.PARTIALLY_APPROVED);
        authResultByMessage.put(ConvergeResponseMessage.CREDITCARD_AUTHORIZATION_RESPONSE_PARTIAL_APPROVAL2.toString(), ECLTransactionAuthorizationResult.PARTIALLY_APPROVED);
        // Several wordings of a security-code failure share one result.
        authResultByMessage.put(ConvergeResponseMessage.CREDITCARD_AUTHORIZATION_RESPONSE_N7_DECLINE_CVV2.toString(), ECLTransactionAuthorizationResult.SECURITY_CODE_FAILURE);
        authResultByMessage.put(ConvergeResponseMessage.CREDITCARD_AUTHORIZATION_RESPONSE_N7_DECLINED_CVV2.toString(), ECLTransactionAuthorizationResult.SECURITY_CODE_FAILURE);
        authResultByMessage.put(ConvergeResponseMessage.CREDITCARD_AUTHORIZATION_RESPONSE_N7_DECLINED_CVV2_MISMATCH.toString(), ECLTransactionAuthorizationResult.SECURITY_CODE_FAILURE);
        authResultByMessage.put(ConvergeResponseMessage.CREDITCARD_AUTHORIZATION_RESPONSE_INVALID_CVV.toString(), ECLTransactionAuthorizationResult.SECURITY_CODE_FAILURE);
        authResultByMessage.put(ConvergeResponseMessage.CREDITCARD_AUTHORIZATION_RESPONSE_PICK_UP_CARD.toString(), ECLTransactionAuthorizationResult.PICK_UP_CARD);
        authResultByMessage.put(ConvergeResponseMessage.CREDITCARD_AUTHORIZATION_RESPONSE_AMOUNT_ERROR.toString(), ECLTransactionAuthorizationResult.AMOUNT_ERROR);
        authResultByMessage.put(ConvergeResponseMessage.CREDITCARD_AUTHORIZATION_RESPONSE_AMT_OVER_SVC.toString(), ECLTransactionAuthorizationResult.AMOUNT_TOO_LARGE);
        authResultByMessage.put(ConvergeResponseMessage.CREDITCARD_AUTHORIZATION_RESPONSE_APPL_TYPE_ERROR.toString(), ECLTransactionAuthorizationResult.APPL_TYPE_ERROR);
        authResultByMessage.put(ConvergeResponseMessage.CREDITCARD_AUTHORIZATION_RESPONSE_APPL_TYPE_ERROR.toString(), ECLTransactionAuthorizationResult.APPL_TYPE_ERROR);
        authResultByMessage.put(ConvergeResponseMessage.CREDITCARD_AUTHORIZATION_RESPONSE_DECLINED_HELP.toString(), ECLTransactionAuthorizationResult.SYSTEM_ERROR);
        authResultByMessage.put(ConvergeResponseMessage.CREDITCARD_AUTHORIZATION_RESPONSE_EXPIRED_CARD.toString(), ECLTransactionAuthorizationResult.EXPIRED_CARD);
        authResultByMessage.put(ConvergeResponseMessage.CREDITCARD_AUTHORIZATION_RESPONSE_INCORRECT_PIN.toString(), ECLTransactionAuthorizationResult.INCORRECT_PIN);
        authResultByMessage.put(ConvergeResponseMessage.CREDITCARD_AUTHORIZATION_RESPONSE_DUP_CHECK_NBR.toString(), ECLTransactionAuthorizationResult.DUPLICATE_CHECK_NUMBER);
        authResultByMessage.put(ConvergeResponseMessage.CREDITCARD_AUTHORIZATION_RESPONSE_INVALID_CARD.toString(), ECLTransactionAuthorizationResult.INVALID_CARD);
        authResultByMessage.put(ConvergeResponseMessage.CREDITCARD_AUTHORIZATION_RESPONSE_INVALID_CAVV.toString(), ECLTransactionAuthorizationResult.INVALID_CAVV);
        authResultByMessage.put(ConvergeResponseMessage.CREDITCARD_AUTHORIZATION_RESPONSE_INVALID_TERM_ID.toString(), ECLTransactionAuthorizationResult.UNKNOWN_TERMINAL);
        authResultByMessage.put(ConvergeResponseMessage.CREDITCARD_AUTHORIZATION_INVLD_RT_NBR.toString(), ECLTransactionAuthorizationResult.INVALID_ROUTING_NUMBER);
        authResultByMessage.put(ConvergeResponseMessage.CREDITCARD_AUTHORIZATION_RESPONSE_INVLD_TERM_ID_1.toString(), ECLTransactionAuthorizationResult.UNKNOWN_MERCHANT);
        authResultByMessage.put(ConvergeResponseMessage.CREDITCARD_AUTHORIZATION_RESPONSE_INVLD_TERM_ID_2.toString(), ECLTransactionAuthorizationResult.INVALID_SERVICE_ENTITLEMENT_NUMBER);
        authResultByMessage.put(ConvergeResponseMessage.CREDITCARD_AUTHORIZATION_RESPONSE_INVLD_VOID_DATA.toString(), ECLTransactionAuthorizationResult.INVALID_DATA);
        authResultByMessage.put(ConvergeResponseMessage.CREDITCARD_AUTHORIZATION_RESPONSE_MAX_MONTHLY_VOL.toString(), ECLTransactionAuthorizationResult.MAXIMUM_VOLUME_REACHED);
        authResultByMessage.put(ConvergeResponseMessage.CREDITCARD_AUTHORIZATION_RESPONSE_MICR_ERROR_MICR.toString(), ECLTransactionAuthorizationResult.MICR_READ_ERROR);
        authResultByMessage.put(ConvergeResponseMessage.CREDITCARD_AUTHORIZATION_RESPONSE_MUST_SETTLE_MMDD.toString(), ECLTransactionAuthorizationResult.OPEN_BATCH_TOO_OLD);
        authResultByMessage.put(ConvergeResponseMessage.CREDITCARD_AUTHORIZATION_RESPONSE_NETWORK_ERROR.toString(), ECLTransactionAuthorizationResult.TEMPORARILY_UNAVAILABLE);
        authResultByMessage.put(ConvergeResponseMessage.CREDITCARD_AUTHORIZATION_RESPONSE_PLEASE_RETRY.toString(), ECLTransactionAuthorizationResult.TEMPORARILY_UNAVAILABLE);
        authResultByMessage.put(ConvergeResponseMessage.CREDITCARD_AUTHORIZATION_RESPONSE_PLEASE_RETRY_5305.toString(), ECLTransactionAuthorizationResult.TEMPORARILY_UNAVAILABLE);
        authResultByMessage.put(ConvergeResponseMessage.CREDITCARD_AUTHORIZATION_RESPONSE_RECORD_NOT_FOUND.toString(), ECLTransactionAuthorizationResult.SYSTEM_ERROR);
        authResultByMessage.put(ConvergeResponseMessage.CREDITCARD_AUTHORIZATION_RESPONSE_REQ_EXCEEDS_BAL.toString(), ECLTransactionAuthorizationResult.CARD_USAGE_EXCEEDED_LIMITS);
        authResultByMessage.put(ConvergeResponseMessage.CREDITCARD_AUTHORIZATION_RESPONSE_REQ_EXCEEDS_BAL2.toString(), ECLTransactionAuthorizationResult.CARD_USAGE_EXCEEDED_LIMITS);
        authResultByMessage.put(ConvergeResponseMessage.CREDITCARD_AUTHORIZATION_RESPONSE_SEQ_ERR_PLS.toString(), ECLTransactionAuthorizationResult.SEQUENCE_ERROR);
        authResultByMessage.put(ConvergeResponseMessage.CREDITCARD_AUTHORIZATION_RESPONSE_SERV_NOT_ALLOWED.toString(), ECLTransactionAuthorizationResult.INVALID_SERVICE);
        authResultByMessage.put(ConvergeResponseMessage.CREDITCARD_AUTHORIZATION_RESPONSE_TOO_MANY_CHECKS.toString(), ECLTransactionAuthorizationResult.EXCEEDED_NUMBER_OF_CHECKS);
        authResultByMessage.put(ConvergeResponseMessage.CREDITCARD_AUTHORIZATION_RESPONSE_CALL_AUTH_CENTER.toString(), ECLTransactionAuthorizationResult.ISSUER_NEEDS_TO_BE_CONTACTED);
        authResultByMessage.put(ConvergeResponseMessage.CREDITCARD_AUTHORIZATION_RESPONSE_ISSUER_UNAVAILABLE.toString(), ECLTransactionAuthorizationResult.ISSUER_UNAVAILABLE);
        // Matches the exact call-ref text. Longer replies that only begin with it are caught by
        // the prefix rule in parseAuthorizationResult and get the same result.
        authResultByMessage.put(ConvergeResponseMessage.CREDITCARD_AUTHORIZATION_RESPONSE_DECLINED_CALL_REF.toString(), ECLTransactionAuthorizationResult.DECLINED_CONTACT_SUPPORT_CENTER);
        authResultByMessage.put(ConvergeResponseMessage.CREDITCARD_AUTHORIZATION_RESPONSE_DECLINED_BY_CARD.toString(), ECLTransactionAuthorizationResult.DECLINED_BY_CARD);
        authResultByMessage.put(ConvergeResponseMessage.CREDITCARD_AUTHORIZATION_RESPONSE_EMV_POST_AUTH_ERROR.toString(), ECLTransactionAuthorizationResult.EMV_POST_AUTH_ERROR);
        authResultByMessage.put(ConvergeResponseMessage.CREDITCARD_AUTHORIZATION_RESPONSE_DECLINED_COMMUNICATION_ERROR.toString(), ECLTransactionAuthorizationResult.DECLINED_DUE_TO_COMMUNICATION_ERROR);
        authResultByMessage.put(ConvergeResponseMessage.CREDITCARD_AUTHORIZATION_RESPONSE_DECLINED_DUPLICATE_RULE.toString(), ECLTransactionAuthorizationResult.DUPLICATE_TRANSACTION);
        authResultByMessage.put(ConvergeResponseMessage.CREDITCARD_AUTHORIZATION_RESPONSE_DECLINED_PREVIOUSLY_AUTHORIZED.toString(), ECLTransactionAuthorizationResult.DUPLICATE_TRANSACTION);
        authResultByMessage.put(ConvergeResponseMessage.CREDITCARD_AUTHORIZATION_RESPONSE_EXCEEDS_AMOUNT_LIMIT.toString(), ECLTransactionAuthorizationResult.AMOUNT_TOO_LARGE);

        // Gift card
        authResultByMessage.put(ConvergeResponseMessage.GIFTCARD_AUTHORIZATION_RESPONSE_ALREADY_ACTIVE.toString(), ECLTransactionAuthorizationResult.CARD_ALREADY_ACTIVE);
        // Gift-card outcomes live in the same table, so a gift-card reply goes through the same
        // message lookup as a card reply.
        authResultByMessage.put(ConvergeResponseMessage.GIFTCARD_AUTHORIZATION_RESPONSE_MAX_REACHED.toString(), ECLTransactionAuthorizationResult.MAXIMUM_AMOUNT_LOADED_ON_CARD);
        authResultByMessage.put(ConvergeResponseMessage.GIFTCARD_AUTHORIZATION_RESPONSE_NON_RELOADABLE.toString(), ECLTransactionAuthorizationResult.CARD_NOT_RELOADABLE);
        authResultByMessage.put(ConvergeResponseMessage.GIFTCARD_AUTHORIZATION_RESPONSE_TRAN_NOT_ALLOWED.toString(), ECLTransactionAuthorizationResult.TRANSACTION_NOT_ALLOWED);
        authResultByMessage.put(ConvergeResponseMessage.GIFTCARD_AUTHORIZATION_RESPONSE_INVLD_TRAN_TYPE.toString(), ECLTransactionAuthorizationResult.INVALID_TRANSACTION_TYPE);
        authResultByMessage.put(ConvergeResponseMessage.GIFTCARD_AUTHORIZATION_RESPONSE_CARD_NOT_ACTIVE.toString(), ECLTransactionAuthorizationResult.CARD_NOT_ACTIVE);
        authResultByMessage.put(ConvergeResponseMessage.GIFTCARD_AUTHORIZATION_RESPONSE_DUPLICATE_TRAN.toString(), ECLTransactionAuthorizationResult.DUPLICATE_TRANSACTION);
        authResultByMessage.put(ConvergeResponseMessage.GIFTCARD_AUTHORIZATION_RESPONSE_INVALID_BATCH_ID.toString(), ECLTransactionAuthorizationResult.INVALID_BATCH_ID);
        authResultByMessage.put(ConvergeResponseMessage.GIFTCARD_AUTHORIZATION_RESPONSE_INVALID_TENDER.toString(), ECLTransactionAuthorizationResult.INVALID_TENDER);

        // AVS
        authResultByMessage.put(ConvergeResponseMessage.CREDITCARD_AVS_MISMATCH.toString(), ECLTransactionAuthorizationResult.AVS_MISMATCH);

        // Settle results
        authResultByMessage.put(ConvergeResponseMessage.SETTLE_AUTHORIZATION_RESPONSE_SCHEDULED.toString(), ECLTransactionAuthorizationResult.SCHEDULED_FOR_SETTLEMENT);
        // Settlement replies also pass through the authorization parser. Their outcomes are
        // scheduling and empty-batch states rather than approvals or declines.
        authResultByMessage.put(ConvergeResponseMessage.SETTLE_AUTHORIZATION_RESPONSE_EMPTY_BATCH.toString(), ECLTransactionAuthorizationResult.EMPTY_BATCH);
        authResultByMessage.put(ConvergeResponseMessage.CREDITCARD_AUTHORIZATION_RESPONSE_SYSTEM_ERROR_96.toString(), ECLTransactionAuthorizationResult.SYSTEM_ERROR);

        // Additional decline reasons
        authResultByMessage.put(ConvergeResponseMessage.CREDITCARD_AUTHORIZATION_RESPONSE_CASHBACK_UNAVAILABLE.toString(), ECLTransactionAuthorizationResult.CASHBACK_UNAVAILABLE);
        authResultByMessage.put(ConvergeResponseMessage.CREDITCARD_AUTHORIZATION_RESPONSE_CASHBACK_AMOUNT_LIMIT.toString(), ECLTransactionAuthorizationResult.CASHBACK_AMOUNT_LIMIT_EXCEEDED);
        authResultByMessage.put(ConvergeResponseMessage.CREDITCARD_AUTHORIZATION_RESPONSE_PIN_ENTRY_LIMIT.toString(), ECLTransactionAuthorizationResult.PIN_ENTRY_LIMIT_EXCEEDED);
        authResultByMessage.put(ConvergeResponseMessage.CREDITCARD_AUTHORIZATION_RESPONSE_WITHDRAWAL_LIMIT.toString(), ECLTransactionAuthorizationResult.WITHDRAWAL_LIMIT_EXCEEDED);
        authResultByMessage.put(ConvergeResponseMessage.CREDITCARD_AUTHORIZATION_RESPONSE_INVALID_TRAN.toString(), ECLTransactionAuthorizationResult.INVALID_TRANSACTION);
        authResultByMessage.put(ConvergeResponseMessage.CREDITCARD_AUTHORIZATION_RESPONSE_INVALID_SURCHARGE.toString(), ECLTransactionAuthorizationResult.INVALID_SURCHARGE);

        // Card restrictions and blocks
        authResultByMessage.put(ConvergeResponseMessage.CREDITCARD_AUTHORIZATION_RESPONSE_RESTRICTED_CARD.toString(), ECLTransactionAuthorizationResult.RESTRICTED_CARD);
        authResultByMessage.put(ConvergeResponseMessage.CREDITCARD_AUTHORIZATION_RESPONSE_DECLINED_BLOCKED.toString(), ECLTransactionAuthorizationResult.DECLINED_BLOCKED);
        authResultByMessage.put(ConvergeResponseMessage.CREDITCARD_AUTHORIZATION_RESPONSE_DECLINED_NSF.toString(), ECLTransactionAuthorizationResult.DECLINED_NON_SUFFICIENT_FUNDS);
        authResultByMessage.put(ConvergeResponseMessage.CREDITCARD_AUTHORIZATION_RESPONSE_STOP_PAYMENT.toString(), ECLTransactionAuthorizationResult.STOP_PAYMENT);
        authResultByMessage.put(ConvergeResponseMessage.CREDITCARD_AUTHORIZATION_RESPONSE_STOP_ORDER.toString(), ECLTransactionAuthorizationResult.STOP_ORDER);
        authResultByMessage.put(ConvergeResponseMessage.CREDITCARD_AUTHORIZATION_RESPONSE_STOP_ALL_ORDERS.toString(), ECLTransactionAuthorizationResult.STOP_ALL_ORDERS);
    }

    /**
     * Stored in upper case to match the upper-casing in toTransactionState; a key in any other
     * case could never be found.
     */
    private static void initTransactionStateMappings() {
        transactionStateByCode.put("STL", ECLTransactionState.COMMITTED);
        transactionStateByCode.put("OPN", ECLTransactionState.UNCOMMITTED);
        transactionStateByCode.put("PEN", ECLTransactionState.PARTIALLY_COMMITTED);
        transactionStateByCode.put("HLD", ECLTransactionState.HOLD);
        transactionStateByCode.put("VOD", ECLTransactionState.VOID);
        transactionStateByCode.put("REV", ECLTransactionState.UNDER_REVIEW);
        transactionStateByCode.put("PST", ECLTransactionState.FAILED_DUE_TO_POST_AUTH_RULE);
        transactionStateByCode.put("FPR", ECLTransactionState.FAILED_DUE_TO_FRAUD_PREVENTION);
        transactionStateByCode.put("PRE", ECLTransactionState.FAILED_DUE_TO_PRE_AUTH_RULE);
    }

    /**
     * Keys are upper case, and toCardTenderScheme does not convert its input, so only upper-case
     * gateway text finds them. Full names and short forms point to the same scheme.
     */
    private static void initCardSchemeMappings() {
        cardSchemeByCode.put("JCB", ECLCardTenderScheme.JCB);
        cardSchemeByCode.put("MBNA", ECLCardTenderScheme.MBNA);
        cardSchemeByCode.put("VISA", ECLCardTenderScheme.VISA);
        cardSchemeByCode.put("DINERS CLUB", ECLCardTenderScheme.DINERS);
        cardSchemeByCode.put("DISCOVER", ECLCardTenderScheme.DISCOVER);
        cardSchemeByCode.put("AMERICAN EXPRESS", ECLCardTenderScheme.AMEX);
        cardSchemeByCode.put("FENTERIO GIFT CARD", ECLCardTenderScheme.GIFT_CARD);
        cardSchemeByCode.put("MASTERCARD", ECLCardTenderScheme.MASTERCARD);
        cardSchemeByCode.put("UNIONPAY", ECLCardTenderScheme.CHINA_UNION_PAY);
        cardSchemeByCode.put("PAYPAL", ECLCardTenderScheme.PAYPAL);
        cardSchemeByCode.put("INTERAC", ECLCardTenderScheme.INTERAC);

        // Short versions of names
        cardSchemeByCode.put("DC", ECLCardTenderScheme.DINERS);
        cardSchemeByCode.put("DISC", ECLCardTenderScheme.DISCOVER);
        cardSchemeByCode.put("EGC", ECLCardTenderScheme.GIFT_CARD);
        cardSchemeByCode.put("AMEX", ECLCardTenderScheme.AMEX);
        cardSchemeByCode.put("MC", ECLCardTenderScheme.MASTERCARD);
        cardSchemeByCode.put("UP", ECLCardTenderScheme.CHINA_UNION_PAY);
        cardSchemeByCode.put("PP", ECLCardTenderScheme.PAYPAL);
        cardSchemeByCode.put("INT", ECLCardTenderScheme.INTERAC);
    }

    /**
     * Blank input gives UNSET, while a non-blank code not listed gives UNKNOWN, so the two cases
     * stay distinct. Input is upper-cased but not trimmed: "y" maps to a full match, while " Y"
     * and multi-letter codes such as "YY" give UNKNOWN.
     */
    static ECLAvsResponseCode toAvsResponseCode(String sslAvsResponse) {
        if(ECLStringUtil.isNullOrEmpty(sslAvsResponse, true)) {
            return ECLAvsResponseCode.UNSET;
        }
        
        switch (sslAvsResponse.toUpperCase()) {
        case "A":
            return ECLAvsResponseCode.ADDRESS_MATCH_BUT_ZIP_CODE_NO_MATCH;
        case "B":
            return ECLAvsResponseCode.ADDRESS_MATCH_BUT_ZIP_CODE_IN_WRONG_FORMAT;
        case "C":
            return ECLAvsResponseCode.ADDRESS_AND_ZIP_CODE_IN_WRONG_FORMAT;
        case "D":
        case "F":
        case "M":
        case "X":
        case "Y":
            // Five different letters all count as a full address and ZIP match.
            return ECLAvsResponseCode.ADDRESS_AND_ZIP_CODE_MATCH;
        case "E":
            return ECLAvsResponseCode.AVS_ERROR;
        case "G":
        case "S":
            return ECLAvsResponseCode.AVS_NOT_SUPPORTED;
        case "I":
        case "O":
        case "R":
        case "U":
            // Four letters mean AVS was not available for this check.
            return ECLAvsResponseCode.AVS_NOT_AVAILABLE;
        case "N":
            return ECLAvsResponseCode.ADDRESS_AND_ZIP_NOT_MATCH;
        case "P":
        case "W":
        case "Z":
            // Three letters mean the ZIP matched and the address did not.
            return ECLAvsResponseCode.ZIP_CODE_MATCH_BUT_ADDRESS_NOT_MATCH;
        default:
            return ECLAvsResponseCode.UNKNOWN;
        }
    }

    static ECLSignatureOption toSignatureOption(String ssl_signature_capture) {
        // Delegates entirely, so ECLSignatureOption decides what unrecognized or null text
        // becomes.
        return ECLSignatureOption.getSignatureOptionFromString(ssl_signature_capture);
    }

    /**
     * Fills only the HSA flag, and its source depends on the runtime type of the response. A BIN
     * lookup reply uses its hsa field. A card-eligibility reply prefers hsa and falls back to
     * ssl_hsa when hsa is blank. Any other reply has no flag. A new result object is always
     * returned.
     */
    static ECLBinLookupResult toBinLookupResult(ConvergeResponse response) {
        final String hsaStr;
        if (response instanceof ConvergeBinLookupResponse) {
            hsaStr = ((ConvergeBinLookupResponse) response).hsa;
        } else if (response instanceof ConvergeCardEligibilityResponse) {
            ConvergeCardEligibilityResponse r = (ConvergeCardEligibilityResponse) response;
            String tmp = r.hsa;
            if(ECLStringUtil.isNullOrEmpty(tmp, true)) {
                tmp = r.ssl_hsa;
            }
            hsaStr = tmp;
        } else {
            hsaStr = null;
        }
        final ECLBinLookupResult result = new ECLBinLookupResult();
        // Only exact "Y" sets the flag. "N", "y", null and unrecognized text all leave it false,
        // since NO and UNKNOWN are treated alike.
        result.setHsaCard(parseTriStateYesNo(hsaStr) == ECLTriState.YES);
        return result;
    }

    /**
     * True only for the three lookup transaction types; any other type, and null, give false.
     */
    public static boolean isLookupRequest(ConvergeTransactionType type) {
        return type == ConvergeTransactionType.BIN_LOOKUP
                || type == ConvergeTransactionType.SERVICEFEE_LOOKUP
                || type == ConvergeTransactionType.CARD_ELIGIBILITY_LOOKUP;
    }

    /**
     * Pads a value that has exactly one digit after its last dot to two digits, so "12.5" becomes
     * "12.50". "12", "12.50" and "12." come back unchanged, and null or empty gives null rather
     * than an empty string.
     */
    public static String normalizeDecimal(String s) {
        if (s == null || s.isEmpty()) {
            return null;
        }
        // lastIndexOf equals length minus 2 only when a single character follows the final dot.
        if (s.contains(".") && s.lastIndexOf(".") == s.length() - 2) {
            return s + "0";
        }
        return s;
    }

    /**
     * Returns null for null and for any text BigDecimal rejects, such as "", " 1.5" or "abc".
     * Accepted text keeps its scale, so "1.50" and "1.5" give values of different scale.
     */
    public static BigDecimal parseBigDecimalOrNull(String val) {
        if (val == null) {
            return null;
        }
        try {
            return new BigDecimal(val);
        } catch (NumberFormatException e) {
            return null;
        }
    }
    
    public static ECLDccEligibilityInfo buildDccEligibilityInfo(final ConvergeResponse response, final ConvergeTransactionRequest request) {
        // The DCC currency prefers ssl_txn_currency_code and falls back to ssl_cardholder_currency
        // when that is blank.
        final String dccCurrencyCode = ECLStringUtil.isNullOrEmpty(response.ssl_txn_currency_code, true) ? response.ssl_cardholder_currency : response.ssl_txn_currency_code;
        // The total pairs the merchant-side amount, converted using the request's currency, with
        // the cardholder amount and DCC currency as they came from the gateway.
        final ECLDccAmount totalAmount = new ECLDccAmount(ECLMoneyUtil.convertStringToMoney(request.currencyCode, response.ssl_amount), response.ssl_cardholder_amount, dccCurrencyCode);
        
        // The response, the request and the request's currency code must all be non-null, since
        // each is dereferenced. Rate and markup become null when missing or not numeric, so a
        // reply without them still builds.
        return new ECLDccEligibilityInfo(response.id,
                response.ssl_cardholder_amount,
                dccCurrencyCode,
                response.ssl_amount,
                request.currencyCode.toString(),
                parseBigDecimalOrNull(response.ssl_conversion_rate),
                parseBigDecimalOrNull(response.ssl_markup),
                response.ssl_dcc_rate_provider,
                totalAmount);
    }
}
