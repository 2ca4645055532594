/*
 * Turns transaction-related enum constants into localized display labels by switching on the
 * constant and passing a fixed resource key, with the caller's Locale, to the statically imported
 * StringManager.getString. Each public method handles one enum, and constants without a case fall
 * to a default branch that returns an "Unmapped…" key, or "UnknownCardType" for card types, rather
 * than failing. Transaction-type labels also depend on the card type, and the three refund
 * variants share one private helper for the food-stamp override. The class holds no state, so
 * calls need no particular order.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;

import java.util.Locale;

import static com.fenterio.commerce.StringManager.getString;

/**
 * Final and made only of static methods; being package-private, it is reachable only from this
 * package.
 */
final class EnumLabels {

  /**
   * Passing ECLCardType.UNKNOWN means neither EBT check in the sale or refund branches matches, so
   * a sale yields the plain "Sale" key and each refund kind its generic key.
   */
  public static String getTransactionTypeName(Locale locale, ECLTransactionType transactionType) {
    return getTransactionTypeName(locale, transactionType, ECLCardType.UNKNOWN);
  }

  /**
   * Switching on a null type throws NullPointerException before any lookup, while cardType may be
   * null because it is only compared with ==.
   */
  public static String getTransactionTypeName(Locale l, ECLTransactionType type, ECLCardType cardType) {
    switch (type) {
      case SALE:
        // EBT cards refine a sale: a food-stamp card gives "FoodStampPurchase", a cash-benefit
        // card "CashBenefitPurchase", and any other card type, UNKNOWN included, falls through to
        // "Sale".
        if (cardType == ECLCardType.EBT_FOOD_STAMP) {
          return getString(l, "FoodStampPurchase");
        }
        if (cardType == ECLCardType.EBT_CASH_BENEFIT) {
          return getString(l, "CashBenefitPurchase");
        }
        return getString(l, "Sale");
      case REFUND:
        // Each refund kind looks up its own key first and hands it to getRefundLabel as the
        // fallback, so that lookup runs even when a food-stamp card makes the helper discard it.
        return getRefundLabel(l, cardType, getString(l, "Refund"));
      case LINKED_REFUND:
        return getRefundLabel(l, cardType, getString(l, "RefundL"));
      case STANDALONE_REFUND:
        return getRefundLabel(l, cardType, getString(l, "RefundS"));
      case VOID:
        return getString(l, "Void");
      case PRE_AUTH:
        return getString(l, "PreAuth");
      case PRE_AUTH_INCREMENT:
        return getString(l, "PreAuthI");
      case PRE_AUTH_COMPLETE:
        return getString(l, "PreAuthC");
      case PRE_AUTH_DELETE:
        return getString(l, "PreAuthD");
      case FORCED_SALE:
        return getString(l, "SaleForced");
      case MONEY_TRANSFER_OCT:
        return getString(l, "MoneyTransferOCT");
      case TIP_ADJUST:
        return getString(l, "TipAdjust");
      case BALANCE_INQUIRY:
        return getString(l, "BalanceInquiry");
      case CASH_ADVANCE:
        return getString(l, "CashAdvance");
      // UNKNOWN has its own key, distinct from the default branch, so a known-unknown transaction
      // and a constant missing from this switch show different labels.
      case UNKNOWN:
        return getString(l, "UnknownTxn");
      default:
        return getString(l, "UnmappedTxn");
    }
  }

  /**
   * Only EBT_FOOD_STAMP overrides the label; an EBT cash-benefit refund keeps the caller's
   * default, unlike a cash-benefit sale, which gets its own key.
   */
  private static String getRefundLabel(Locale l, ECLCardType cardType, String defaultLabel) {
    if (cardType == ECLCardType.EBT_FOOD_STAMP) {
      return getString(l, "FoodStampRefund");
    }
    return defaultLabel;
  }

  /**
   * A null tenderType throws NullPointerException at the switch; UNKNOWN gets "UnknownTender" and
   * any constant beyond the four listed gets "UnmappedTender".
   */
  public static String getTenderTypeName(Locale l, ECLTenderType tenderType) {
    switch (tenderType) {
      case UNKNOWN:
        return getString(l, "UnknownTender");
      case CARD:
        return getString(l, "Card");
      case CASH:
        return getString(l, "Cash");
      case ELECTRONICCHECK:
        return getString(l, "ElectronicCheck");
      default:
        return getString(l, "UnmappedTender");
    }
  }

  /**
   * Only the two ICC modes have keys of their own; every other ECLTransactionMode constant returns
   * "UnmappedTxnMode".
   */
  public static String getTransactionModeName(Locale l, ECLTransactionMode transactionMode) {
    switch (transactionMode) {
      case ICC_MODE:
        return getString(l, "ICC");
      case ICC_FALLBACK_TO_SWIPE_MODE:
        return getString(l, "ICCFallback");
      default:
        return getString(l, "UnmappedTxnMode");
    }
  }

  /**
   * Here the default branch doubles as the unknown case: any card type other than the four listed,
   * UNKNOWN included, returns "UnknownCardType".
   */
  public static String getCardTypeName(Locale l, ECLCardType cardType) {
    switch (cardType) {
      case DEBIT:
        return getString(l, "Debit");
      case CREDIT:
        return getString(l, "Credit");
      case EBT_CASH_BENEFIT:
        return getString(l, "CashBenefit");
      case EBT_FOOD_STAMP:
        return getString(l, "FoodStamp");
      default:
        return getString(l, "UnknownCardType");
    }
  }

  /**
   * UNKNOWN and unlisted constants get different keys, "UnknownCardEntryType" versus
   * "UnmappedCardEntryType", so the two cases stay distinguishable on screen.
   */
  public static String getCardEntryTypeName(Locale l, ECLCardEntryType cardEntryType) {
    switch (cardEntryType) {
      case UNKNOWN:
        return getString(l, "UnknownCardEntryType");
      case SWIPE:
        return getString(l, "Swipe");
      case MANUALLY_ENTERED:
        return getString(l, "ManualEntry");
      case MSD_PROXIMITY:
        return getString(l, "MSDProximity");
      case EMV_CONTACT:
        return getString(l, "EMVContact");
      case EMV_PROXIMITY:
        return getString(l, "EMVProximity");
      case MOBILE:
        return getString(l, "Mobile");
      case TOKEN:
        return getString(l, "Token");
      default:
        return getString(l, "UnmappedCardEntryType");
    }
  }

  /**
   * The receipt flag changes only the SIGNATURE case, giving "SignatureNotRequired" when set and
   * "Signature" otherwise; PIN_AND_SIGNATURE and every other case ignore it.
   */
  public static String getCardholderVerificationMethodName(Locale l, ECLCardholderVerificationMethod cvm, boolean isFormattedCardholderReceipt) {
    switch (cvm) {
      case UNKNOWN:
        return getString(l, "UnknownCVM");
      case PIN:
        return getString(l, "PIN");
      case SIGNATURE:
        return getString(l, isFormattedCardholderReceipt ? "SignatureNotRequired" : "Signature");
      case PIN_AND_SIGNATURE:
        return getString(l, "PINAndSignature");
      case NO_CVM_REQUIRED:
        return getString(l, "NoCVMRequired");
      case NO_CVM_PERFORMED:
        return getString(l, "NoCVMPerformed");
      case FAILED:
        return getString(l, "Failed");
      default:
        return getString(l, "UnmappedCVM");
    }
  }

  /**
   * Most keys mirror the constant name in camel case, but several are renamed or abbreviated, so
   * the resource bundle must carry the keys written here rather than names derived from the enum.
   */
  public static String getAuthorizationResultName(Locale l, ECLTransactionAuthorizationResult result) {
    switch (result) {
      case UNKNOWN:
        return getString(l, "UnknownTransactionResult");
      case APPROVED:
        return getString(l, "Approved");
      case PARTIALLY_APPROVED:
        return getString(l, "PartiallyApproved");
      case SWIPED_SUCCESSFULLY:
        return getString(l, "SwipedSuccessfully");
      case SECURITY_CODE_FAILURE:
        return getString(l, "SecurityCodeFailure");
      case DECLINED:
        return getString(l, "Declined");
      case VOICE_REFERRAL:
        return getString(l, "VoiceReferral");
      case REJECTED:
        return getString(l, "Rejected");
      case TEMPORARILY_UNAVAILABLE:
        return getString(l, "TemporarilyUnavailable");
      case EXPIRED_CARD:
        return getString(l, "ExpiredCard");
      case PRE_VALID_CARD:
        return getString(l, "PreValidCard");
      case FAILED_LUHN_CHECK:
        return getString(l, "FailedLuhnCheck");
      case ISSUE_NUMBER_MISSING:
        return getString(l, "IssueNumberMissing");
      case ISSUE_NUMBER_INVALID:
        return getString(l, "IssueNumberInvalid");
      case UNKNOWN_ACQUIRER:
        return getString(l, "UnknownAcquirer");
      case ACQUIRER_DISABLED:
        return getString(l, "AcquirerDisabled");
      case UNKNOWN_MERCHANT:
        return getString(l, "UnknownMerchant");
      case UNKNOWN_TERMINAL:
        return getString(l, "UnknownTerminal");
      case MERCHANT_DISABLED:
        return getString(l, "MerchantDisabled");
      // PICK_UP_CARD is shown with the "CardBlacklisted" key rather than one named after the
      // constant.
      case PICK_UP_CARD:
        return getString(l, "CardBlacklisted");
      case CARD_BLOCKED:
        return getString(l, "CardBlocked");
      case CARD_USAGE_EXCEEDED_LIMITS:
        return getString(l, "CardUsageExceededLimits");
      case CARD_USAGE_EXCEEDED_COUNT:
        return getString(l, "CardUsageExceededCount");
      case CARD_SCHEME_UNKNOWN:
        return getString(l, "CardSchemeUnknown");
      case AMOUNT_MISSING:
        return getString(l, "AmountMissing");
      case AMOUNT_ERROR:
        return getString(l, "AmountError");
      case AMOUNT_TOO_SMALL:
        return getString(l, "AmountTooSmall");
      case AMOUNT_TOO_LARGE:
        return getString(l, "AmountTooLarge");
      case CURRENCY_CODE_MISSING:
        return getString(l, "CurrencyCodeMissing");
      case UNKNOWN_CURRENCY_CODE:
        return getString(l, "UnknownCurrencyCode");
      case UNSUPPORTED_CURRENCY_CODE:
        return getString(l, "UnsupportedCurrencyCode");
      case APPL_TYPE_ERROR:
        return getString(l, "ApplTypeError");
      case SYSTEM_ERROR:
        return getString(l, "SystemError");
      case INCORRECT_PIN:
        return getString(l, "IncorrectPin");
      case INVALID_CARD:
        return getString(l, "InvalidCard");
      case INVALID_CAVV:
        return getString(l, "InvalidCAVV");
      case INVALID_ROUTING_NUMBER:
        return getString(l, "InvalidRoutingNumber");
      case INVALID_SERVICE_ENTITLEMENT_NUMBER:
        return getString(l, "InvalidServiceEntitlementNumber");
      case MICR_READ_ERROR:
        return getString(l, "MicrReadError");
      case OPEN_BATCH_TOO_OLD:
        return getString(l, "OpenBatchTooOld");
      case SEQUENCE_ERROR:
        return getString(l, "SequenceError");
      case EXCEEDED_NUMBER_OF_CHECKS:
        return getString(l, "ExceededNumberOfChecks");
      case MAXIMUM_AMOUNT_LOADED_ON_CARD:
        return getString(l, "MaximumAmountLoadedOnCard");
      case CARD_NOT_RELOADABLE:
        return getString(l, "CardNotReloadable");
      case TRANSACTION_NOT_ALLOWED:
        return getString(l, "TransactionNotAllowed");
      case INVALID_TRANSACTION_TYPE:
        return getString(l, "InvalidTransactionType");
      case CARD_ALREADY_ACTIVE:
        return getString(l, "CardAlreadyActive");
      case CARD_NOT_ACTIVE:
        return getString(l, "CardNotActive");
      case DUPLICATE_TRANSACTION:
        return getString(l, "DuplicateTransaction");
      case INVALID_BATCH_ID:
        return getString(l, "InvalidBatchID");
      case INVALID_TENDER:
        return getString(l, "InvalidTender");
      case INVALID_DATA:
        return getString(l, "InvalidData");
      case DUPLICATE_CHECK_NUMBER:
        return getString(l, "DuplicateCheckNumber");
      case MAXIMUM_VOLUME_REACHED:
        return getString(l, "MaximumVolumeReached");
      case INVALID_SERVICE:
        return getString(l, "InvalidService");
      case ISSUER_NEEDS_TO_BE_CONTACTED:
        return getString(l, "IssuerNeedsToBeContacted");
      case ISSUER_UNAVAILABLE:
        return getString(l, "IssuerUnavailable");
      case ENGINEERS_TEST:
        return getString(l, "EngineersTest");
      case OFFLINE_NOT_ALLOWED:
        return getString(l, "OfflineNotAllowed");
      case DECLINED_CONTACT_SUPPORT_CENTER:
        return getString(l, "DeclinedContactSupportCenter");
      case DECLINED_BY_CARD:
        return getString(l, "DeclinedByCard");
      case EMV_POST_AUTH_ERROR:
        return getString(l, "EMVPostAuthError");
      case DECLINED_DUE_TO_COMMUNICATION_ERROR:
        return getString(l, "DeclinedDueToCommunicationError");
      case AVS_MISMATCH:
        return getString(l, "AVSMismatch");
      case CASHBACK_UNAVAILABLE:
        return getString(l, "CashbackUnavailable");
      // These keys use the "Amt" and "Lmt" abbreviations, and the resource files must spell them
      // exactly this way.
      case CASHBACK_AMOUNT_LIMIT_EXCEEDED:
        return getString(l, "CashbackAmtLmtExceeded");
      case PIN_ENTRY_LIMIT_EXCEEDED:
        return getString(l, "PinEntryLmtExceeded");
      case INVALID_TRANSACTION:
        return getString(l, "InvalidTransaction");
      case INVALID_SURCHARGE:
        return getString(l, "InvalidSurcharge");
      case WITHDRAWAL_LIMIT_EXCEEDED:
        return getString(l, "WithdrawalLmtExceeded");
      case RESTRICTED_CARD:
        return getString(l, "RestrictedCard");
      case DECLINED_BLOCKED:
        return getString(l, "DeclinedBlocked");
      // "DeclinedNsf" is the key for a decline on non-sufficient funds.
      case DECLINED_NON_SUFFICIENT_FUNDS:
        return getString(l, "DeclinedNsf");
      case STOP_PAYMENT:
        return getString(l, "StopPayment");
      case STOP_ORDER:
        return getString(l, "StopOrder");
      case STOP_ALL_ORDERS:
        return getString(l, "StopAllOrders");
      // Any result constant without a case above resolves to "UnmappedTransactionResult", which is
      // distinct from the UNKNOWN label.
      default:
        return getString(l, "UnmappedTransactionResult");
    }
  }

  /**
   * Each listed scheme has its own key; UNKNOWN gets "UnknownCardScheme" and unlisted constants
   * "UnmappedCardScheme", and a null value throws NullPointerException at the switch.
   */
  public static String getCardSchemeName(Locale l, ECLCardTenderScheme value) {
    switch (value) {
      case UNKNOWN:
        return getString(l, "UnknownCardScheme");
      case VISA:
        return getString(l, "Visa");
      case MASTERCARD:
        return getString(l, "Mastercard");
      case MAESTRO:
        return getString(l, "Maestro");
      case AMEX:
        return getString(l, "Amex");
      case JCB:
        return getString(l, "JCB");
      case DINERS:
        return getString(l, "DinersClub");
      case DISCOVER:
        return getString(l, "Discover");
      case CARTE_BLEUE:
        return getString(l, "CarteBleue");
      case CARTE_BLANC:
        return getString(l, "CarteBlanc");
      case VOYAGER:
        return getString(l, "Voyager");
      case WEX:
        return getString(l, "Wex");
      case CHINA_UNION_PAY:
        return getString(l, "ChinaUnionPay");
      case STYLE:
        return getString(l, "Style");
      case LASER:
        return getString(l, "Laser");
      case PAYPAL:
        return getString(l, "PayPal");
      case RPS:
        return getString(l, "RPS");
      case TORONTO_PARKING_AUTHORITY:
        return getString(l, "TorontoParkingAuth");
      case CITY_OF_OTTOWA:
        return getString(l, "CityofOttowa");
      case DK12:
        return getString(l, "DK12");
      case GIFT_CARD:
        return getString(l, "GiftCard");
      case MBNA:
        return getString(l, "MBNA");
      default:
        return getString(l, "UnmappedCardScheme");
    }
  }
}
