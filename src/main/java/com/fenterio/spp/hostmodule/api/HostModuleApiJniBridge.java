/*
 * Declares the Java side of a JNI boundary: every method is a static native that takes one JSON
 * string and returns a string, and the method bodies live in a native library. The class has no
 * static initializer, so that library must be loaded, for example with System.loadLibrary, before
 * the first call, or the call throws UnsatisfiedLinkError. Method names echo the type names
 * handled by this package's deserializers and the entries of EnumRequestType.
 */
package com.fenterio.spp.hostmodule.api;

public class HostModuleApiJniBridge {

    /**
     * The JVM binds each method to the native symbol
     * Java_com_fenterio_spp_hostmodule_api_HostModuleApiJniBridge_ followed by the method name,
     * unless the native side registers its functions with RegisterNatives. Renaming a method, the
     * class or the package, or changing the String parameter or return type, therefore needs a
     * matching native change. Parameter names play no part in binding. None of the names contain
     * underscores, so the symbol needs no escaping; an added underscore would appear as _1 in it.
     */
    public static native String validateHostRequestCredentials(String jsonForECLHostRequestCredentials);
    /**
     * Because the methods are static, the native functions receive the class rather than an
     * instance, and no object of this class is needed to call them.
     */
    public static native String validateHostModuleRequest(String jsonForHostModuleRequest);
    /**
     * A native method can end with a Java exception, even a checked one, despite declaring none:
     * JNI throws whatever exception the native code leaves pending when it returns.
     */
    public static native String validateHostModuleResponse(String jsonForECLHostModuleResponse);
    public static native String validateECLTerminalDeviceConfiguration(String jsObject);
    public static native String validateECLTerminalConfiguration(String jsObject);
    public static native String validateECLAccountInformation(String jsObject);
    public static native String validateECLSubAccountInfo(String jsObject);
    public static native String validateECLCardEligibilityInfo(String jsObject);
    public static native String validateECLCardEligibilityLookupData(String jsObject);
    public static native String validateECLDccEligibilityInfo(String jsObject);
    public static native String validateECLExtraChargeInfo(String jsObject);
    public static native String validateECLLanguageInformation(String jsObject);    
    /**
     * The Request/Response pairs carry the names of request kinds in EnumRequestType; for example,
     * validateRequestBatchList and validateResponseBatchList go with BATCH_LIST, and the
     * TAP_TO_PAY_TOKEN pair is spelled AppleTapToPayToken.
     */
    public static native String validateRequestAccountInformation(String jsObject);
    public static native String validateResponseAccountInformation(String jsObject);
    public static native String validateRequestTransaction(String jsObject);
    public static native String validateResponseTransaction(String jsObject);
    public static native String validateRequestExtraChargeLookup(String jsObject);
    public static native String validateResponseExtraChargeLookup(String jsObject);
    public static native String validateRequestSubAccounts(String jsObject);
    public static native String validateResponseSubAccounts(String jsObject);
    public static native String validateRequestEmailReceipt(String jsObject);
    public static native String validateResponseEmailReceipt(String jsObject);
    public static native String validateRequestEmvKeys(String jsObject);
    public static native String validateResponseEmvKeys(String jsObject);
    public static native String validateRequestTerminalProvisioning(String jsObject);
    public static native String validateResponseTerminalProvisioning(String jsObject);
    public static native String validateRequestBatchList(String jsObject);
    public static native String validateResponseBatchList(String jsObject);
    public static native String validateRequestManualSettlement(String jsObject);
    public static native String validateResponseManualSettlement(String jsObject);
    public static native String validateRequestAutoSettlementTime(String jsObject);
    public static native String validateResponseAutoSettlementTime(String jsObject);
    public static native String validateRequestCardVerification(String jsObject);
    public static native String validateResponseCardVerification(String jsObject);
    public static native String validateRequestAppleTapToPayToken(String jsObject);
    public static native String validateResponseAppleTapToPayToken(String jsObject);
    public static native String validateECLManualSettlementTransaction(String jsObject);    
    public static native String validateECLManualSettlementOutcome(String jsObject);
    public static native String validateECLBatchItem(String jsObject);
    public static native String validateECLBatchInformation(String jsObject);
    
    /**
     * Its name matches the type that ECLTransactionSearchResultDeserialization builds from JSON.
     */
    public static native String validateECLTransactionSearchResult(String jsObject);
    
    public static native String validateRequestTransactionSearch(String jsObject);
    public static native String validateResponseTransactionSearch(String jsObject);
    
    public static native String validateRequestTransactionSignature(String jsObject);
    public static native String validateResponseTransactionSignature(String jsObject);
    
    public static native String validateECLSearchCriteria(String jsObject);
    
    public static native String validateECLLodgingData(String jsObject);
    public static native String validateECLLodgingAdjustmentData(String jsObject);
    public static native String validateECLTransactionLineItem(String jsObject);
    public static native String validateECLRestaurantData(String jsObject);
    public static native String validateECLTransactionLevel3Info(String jsObject);

    public static native String validateECLEmvContactlessKernelVersion(String jsObject);
    /**
     * EMV_REVERSAL and EMV_UPDATE_TRANSACTION appear here as request methods, with no response
     * counterpart declared.
     */
    public static native String validateRequestEmvReversal(String jsObject);
    public static native String validateRequestEmvUpdateTransaction(String jsObject);
    public static native String validateRequestCardEligibilityLookup(String jsObject);    
    public static native String validateResponseCardEligibilityLookup(String jsObject);
    
    public static native String validateTransactionSearchCriteria(String jsObject);
    
    public static native String validateECLCardLookupData(String jsObject);
    
    /**
     * These two names match the classes that DeserializerForECLTime chooses between.
     */
    public static native String validateECLTime(String jsObject);
    public static native String validateECLTimeWithTimeZone(String jsObject);
    
    public static native String validateECLSignatureData(String jsObject);
    
    public static native String validateECLResponseCode(String jsObject);
    
    public static native String validateECLStoreAndForwardReport(String jsObject);
    public static native String validateECLStoreAndForwardUnsuccessfulTransactionSummaries(String jsObject);
    public static native String validateECLStoreAndForwardTransactionLimits(String jsObject);
    public static native String validateECLStoreAndForwardError(String jsObject);
    public static native String validateECLStoreAndForwardTransactionSummaries(String jsObject);
    public static native String validateECLStoreAndForwardTransactionSummary(String jsObject);    
    
    public static native String validateECLMoney(String jsObject);
    public static native String validateECLMoneySupportingNegativeMoney(String jsObject);
    
    public static native String validateECLServiceFeePreference(String jsObject);
    public static native String validateECLPinlessDebitPreference(String jsObject);
    public static native String validateECLSurchargePreference(String jsObject);
    public static native String validateECLDebitNetworkPreferences(String jsObject);
    
    public static native String validateECLCommerceError(String jsObject);
    
    public static native String validateECLPublicKeyData(String jsObject);
    
    /**
     * validateCardTender and validateCashTender match the two classes that
     * DeserializerForECLTenderInterface can produce.
     */
    public static native String validateTender(String jsObject);
    public static native String validateCardTender(String jsObject);
    public static native String validateCashTender(String jsObject);     
    
    public static native String validateSensitiveDataCarrier(String jsObject);    
    
    public static native String validateECLTax(String jsObject);    
    public static native String validateECCError(String jsObject);
    public static native String validateECLConvergeError(String jsObject);
    public static native String validateECLTransportError(String jsObject);
    
            
    public static native String validateECLGratuityQuickValue(String jsObject);
    public static native String validateECLDccAmount(String jsObject);
    public static native String validateECLHealthcareAmount(String jsObject);    
    public static native String validateECLExtraChargeLookupOutcomeFlatAmount(String jsObject);
    public static native String validateECLExtraChargeLookupOutcomePercentage(String jsObject);
    public static native String validateECLExtraChargeLookupOutcome(String jsObject);
    
    public static native String validateECLLodgingExtraCharge(String jsObject);
    
        
    public static native String validateECLEmvApplication(String jsObject);
    public static native String validateECLEmvCardData(String jsObject);
    
    public static native String validateECLEmvKernelVersion(String jsObject);        
    
    public static native String validateOctMoneyTransferTransaction(String jsObject);
    public static native String validateOctFundingTransaction(String jsObject);
    
    /**
     * With validateECLManualSettlementOutcome above and the EmvCard and plain
     * ECLTransactionOutcome methods below, these cover by name the six classes that
     * DeserializerForECLTransactionOutcome builds.
     */
    public static native String validateECLCardTransactionOutcome(String jsObject);
    public static native String validateECLSettleTransactionOutcome(String jsObject);
    public static native String validateECLOctFundingTransactionOutcome(String jsObject);
    
    
    public static native String validateECLEmvCardTransactionOutcome(String jsObject);    
    
    public static native String validateECLDimension(String jsObject);
    
    public static native String validateECLTransactionOutcome(String jsObject);
    
    public static native String validateECLMagStripeOnlyData(String jsObject);
    public static native String validateECLMagStripeCardData(String jsObject);
    public static native String validateECLCardReaderAttributes(String jsObject);
    public static native String validateECLCardReaderPin(String jsObject);
    public static native String validateECLCardData(String jsObject);
    
    /**
     * Six of these names, Currency, TipAdjust, Void, PreAuthCompletion, StandaloneRefund and
     * LinkedRefund, match the cases of DeserializerForECLTransactionInterface.
     */
    public static native String validateRefundTransaction(String jsObject);
    public static native String validateTipAdjustTransaction(String jsObject);
    public static native String validateCurrencyTransaction(String jsObject);
    public static native String validateBalanceInquiryTransaction(String jsObject);
    public static native String validateCashAdvanceTransaction(String jsObject);
    public static native String validateVoidTransaction(String jsObject);
    public static native String validatePreAuthCompletionTransaction(String jsObject);
    public static native String validateStandaloneRefundTransaction(String jsObject);
    public static native String validateLinkedRefundTransaction(String jsObject);
    
    public static native String validateTransaction(String jsObject);
    
    public static native String validateResetLodgingDataTransaction(String jsObject);
    
    public static native String validateECLBinLookupResult(String jsObject);    
    
    /**
     * A jstring returned by native code arrives as a Java String, and a null jstring arrives as
     * null.
     */
    public static native String validateECLPanToken(String jsObject);
}
