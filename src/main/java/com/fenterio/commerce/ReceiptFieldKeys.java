/*
 * Holds the string keys for receipt fields as package-visible constants. Each value is the
 * constant's name without the Key suffix, with acronym parts written in capitals, so TsiKey is
 * "TSI" and PinVerifiedKey is "PINVerified". The keys are case-sensitive strings, so any change in
 * spelling or case makes a different key.
 */
package com.fenterio.commerce;

/**
 * Lookup keys for receipt fields.
 */

class ReceiptFieldKeys {
    /**
     * From here through CsnKey, each value is its constant name in capitals without the Key
     * suffix.
     */
    static final String TsiKey = "TSI";
    static final String IadKey = "IAD";
    static final String ArcKey = "ARC";
    static final String AcKey = "AC";
    static final String AtcKey = "ATC";
    static final String CsnKey = "CSN";
    static final String SignatureLabelKey = "SignatureLabel";
    static final String CardHolderWillPayKey = "CardHolderWillPay";
    static final String SaleForcedLabelKey = "SaleForcedLabel";
    static final String ChipCardSwipedKey = "ChipCardSwiped";
    static final String ChipCardInsertedAsFallbackKey = "ChipCardInsertedAsFallback";
    /**
     * The three balance keys share the Balance suffix in both constant name and value.
     */
    static final String AccountBalanceKey = "AccountBalance";
    static final String FoodStampBalanceKey = "FoodStampBalance";
    static final String CashBenefitBalanceKey = "CashBenefitBalance";
    /**
     * Count and amount keys come in pairs: one pair for transactions and one for gift cards.
     */
    static final String TransactionCountKey = "TransactionCount";
    static final String TransactionAmountKey = "TransactionAmount";
    static final String GiftCardCountKey = "GiftCardCount";
    static final String GiftCardAmountKey = "GiftCardAmount";
    static final String PreAuthorizedHealthcareKey = "PreAuthorizedHealthcare";
    /**
     * The six keys from OverTheCounterAmountKey to TransitAmountKey end in Amount, in both name
     * and value.
     */
    static final String OverTheCounterAmountKey = "OverTheCounterAmount";
    static final String PrescriptionAmountKey = "PrescriptionAmount";
    static final String ClinicOtherAmountKey = "ClinicOtherAmount";
    static final String DentalAmountKey = "DentalAmount";
    static final String VisionAmountKey = "VisionAmount";
    static final String TransitAmountKey = "TransitAmount";
    static final String TransactionCurrencyKey = "TransactionCurrency";
    static final String DateKey = "Date";
    static final String AvailableBalanceKey = "AvailableBalance";
    static final String ChangeDueKey = "ChangeDue";
    /**
     * These are four verification keys; the values of the PIN ones write PIN in capitals, unlike
     * the constant names.
     */
    static final String PinVerifiedKey = "PINVerified";
    static final String SignatureVerifiedKey = "SignatureVerified";
    static final String PinSignatureVerifiedKey = "PINSignatureVerified";
    static final String NoCardholderVerificationKey = "NoCardholderVerification";
    static final String CreditSurchargeKey = "CreditSurcharge";
    static final String OctReferenceNumberKey = "OctReferenceNumber";
    static final String ServiceFeeKey = "ServiceFee";
    static final String OfflineKey = "Offline";
    static final String DebitAccountTypeKey = "DebitAccountType";
    /**
     * The seven keys through DccIAcceptKey are five with the Dcc prefix and two with the
     * Conversion prefix; their values keep the mixed case of the names.
     */
    static final String DccRateProviderKey = "DccRateProvider";
    static final String ConversionRateKey = "ConversionRate";
    static final String ConversionMarkupKey = "ConversionMarkup";
    static final String DccCardholderConfirmationKey = "DccCardholderConfirmation";
    static final String DccConductedByKey = "DccConductedBy";
    static final String DccAcceptStatementKey = "DccAcceptStatement";
    static final String DccIAcceptKey = "DccIAccept";
    /**
     * StartKey and ExpiryKey are single-word keys, as is NetKey below.
     */
    static final String StartKey = "Start";
    static final String ExpiryKey = "Expiry";
    /**
     * VatKey has the upper-case value "VAT", unlike its mixed-case constant name.
     */
    static final String VatKey = "VAT";
    static final String NetKey = "Net";
    static final String AmountTenderedKey = "AmountTendered";
    static final String MerchantKey = "Merchant";
    static final String RetentionReminderKey = "RetentionReminder";
    static final String PleaseSignBelowKey = "PleaseSignBelow";
    static final String PleaseDebitKey = "PleaseDebit";
    static final String PleaseCreditKey = "PleaseCredit";
    static final String ReceiptKey = "Receipt";
    /**
     * Values here write PAN and TAC in capitals, as in "PANSequenceNumber" and "TACDefault".
     */
    static final String PanSequenceNumberKey = "PANSequenceNumber";
    static final String TacDefaultKey = "TACDefault";
    static final String TacDenialKey = "TACDenial";
    static final String TacOnlineKey = "TACOnline";
    static final String FromKey = "From";
    /**
     * There are separate keys for the merchant copy and the customer copy.
     */
    static final String MerchantCopyKey = "MerchantCopy";
    static final String CustomerCopyKey = "CustomerCopy";
    static final String ConsumerDeviceVerificationKey = "ConsumerDeviceVerification";
    static final String TimeKey = "Time";
    static final String TransactionTypeKey = "TransactionType";
    static final String TenderTypeKey = "TenderType";
    static final String CardNumberKey = "CardNumber";
    static final String EntryMethodKey = "EntryMethod";
    static final String CardTypeKey = "CardType";
    static final String CardSchemeKey = "CardScheme";
    static final String ApplicationKey = "Application";
    static final String AuthorizationModeKey = "AuthorizationMode";
    static final String ApprovalCodeKey = "ApprovalCode";
    static final String VerificationMethodKey = "VerificationMethod";
    static final String ResultMessageKey = "ResultMessage";
    static final String TransRefKey = "TransRef";
    static final String ClientTransRefKey = "ClientTransRef";
    /**
     * The amount keys from SubtotalKey to BalanceDueKey each equal the constant name without Key.
     */
    static final String SubtotalKey = "Subtotal";
    static final String TaxKey = "Tax";
    static final String StateTaxKey = "StateTax";
    static final String MunicipalityTaxKey = "MunicipalityTax";
    static final String TipKey = "Tip";
    static final String DiscountKey = "Discount";
    static final String TotalKey = "Total";
    static final String AmountAuthorizedKey = "AmountAuthorized";
    static final String BalanceDueKey = "BalanceDue";
    /**
     * The last two keys return to fully upper-case values.
     */
    static final String AidKey = "AID";
    static final String TvrKey = "TVR";
}
