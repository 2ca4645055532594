/*
 * Declares the contract for a transaction processor. Factory methods build transaction and tender
 * objects, query methods report the supported transaction types, tenders, card types and entry
 * types as EnumSets, and processing methods take a transaction and tender pair and report progress
 * to an ECLTransactionProcessingListener. validateTransaction, processTransaction,
 * continueProcessingTransaction and cancelTransaction all accept the same pair, so one pair can be
 * checked before it is processed.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLTransactionLevel3Info;
import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;
import com.fenterio.commerce.datatype.annotation.SupportedSince;

import java.util.EnumSet;

/**
 * The annotation records an API update and carries no behavior.
 */
@CsdkApiChange(type = ECLApiChangeType.Update, version = "7.0.0")
public interface ECLTransactionProcessorInterface {

    /**
     * Reports its outcome through the returned ECCError and the notification argument, not through
     * a listener.
     */
    @SupportedSince(Version = "5.1.0")
    ECCError calculateExtraCharge(ECLMoney amount, ECLExtraChargeCalculationNotification notification);

    /**
     * Unlike processTransaction, this returns an ECCError as well as taking a listener.
     */
    ECCError cancelTransaction(ECLTransactionInterface transaction, ECLTenderInterface tender,
                               ECLTransactionProcessingListener listener);

    /**
     * Takes the same transaction, tender and listener as processTransaction.
     */
    void     continueProcessingTransaction(ECLTransactionInterface transaction, ECLTenderInterface tender,
                                           ECLTransactionProcessingListener listener);

    /**
     * Declares UnsupportedOperationException, so callers must handle it or first consult
     * getSupportedTransactions.
     */
    ECLBalanceInquiryTransactionInterface createBalanceInquiryTransaction() throws UnsupportedOperationException;

    ECLCardTenderInterface createCardTender();

    @CsdkApiChange(type = ECLApiChangeType.Add, version = "5.2.0")
    ECLCurrencyTransactionInterface createCashAdvanceTransactionWithTotal(ECLMoney total)
            throws ECLCommerceException;

    ECLCashTenderInterface createCashTender();

    @CsdkApiChange(type = ECLApiChangeType.Add, version = "7.1.0")
    ECLGetTokenTransactionInterface createGetTokenTransaction()
            throws ECLCommerceException;

    /**
     * The Level 3 variants take an ECLTransactionLevel3Info alongside the subtotal, which the
     * plain sale and pre-auth factories do not.
     */
    ECLCurrencyTransactionInterface createLevel3PreAuthTransactionWithSubtotal(
            ECLMoney subtotal, ECLTransactionLevel3Info level3Info) throws UnsupportedOperationException;

    ECLCurrencyTransactionInterface createLevel3SaleTransactionWithSubtotal(ECLMoney subtotal,
                                                                            ECLTransactionLevel3Info level3Info)
            throws UnsupportedOperationException;

    /**
     * Factories named WithTotal take a total and those named WithSubtotal take a subtotal;
     * relatedTransactionId ties the new transaction to an earlier one.
     */
    ECLLinkedRefundTransactionInterface createLinkedRefundTransactionWithTotal(ECLMoney total,
                                                                               String relatedTransactionId);

    @CsdkApiChange(type = ECLApiChangeType.Add, version = "7.0.0")
    ECLManualSettlementTransactionInterface createManualSettlementTransaction() throws ECLCommerceException;

    ECLOctFundingTransactionInterface createOctFundingTransaction() throws ECLCommerceException;

    ECLOctMoneyTransferTransactionInterface createOctMoneyTransferTransactionWithTotal(ECLMoney total,
                                                                                       String relatedTransactionId)
            throws ECLCommerceException;

    ECLPreAuthTransactionInterface createPreAuthCompleteTransactionWithTotal(ECLMoney total,
                                                                             String relatedTransactionId);

    ECLPreAuthTransactionInterface createPreAuthDeleteTransactionWithTotal(ECLMoney total,
                                                                           String relatedTransactionId);

    /**
     * Unlike the complete and delete factories, increment takes a subtotal and returns a general
     * currency transaction rather than an ECLPreAuthTransactionInterface.
     */
    ECLCurrencyTransactionInterface createPreAuthIncrementTransactionWithSubtotal(ECLMoney subtotal,
                                                                                  String relatedTransactionId)
            throws UnsupportedOperationException;

    ECLCurrencyTransactionInterface createPreAuthTransactionWithSubtotal(ECLMoney subtotal);

    @CsdkApiChange(type = ECLApiChangeType.Add, version = "7.0.0")
    ECLResetLodgingDataTransactionInterface createResetLodgingDataTransaction(String relatedTransactionId, ECLLodgingData lodgingData)
            throws ECLCommerceException;

    ECLCurrencyTransactionInterface createSaleTransactionWithSubtotal(ECLMoney subtotal);

    ECLSettleTransactionInterface createSettleTransaction() throws UnsupportedOperationException;

    @CsdkApiChange(type = ECLApiChangeType.Add, version = "7.1.0")
    ECLSignatureCaptureTransactionInterface createSignatureCaptureTransaction() throws ECLCommerceException;

    ECLStandaloneRefundTransactionInterface createStandaloneRefundTransactionWithTotal(ECLMoney total);

    /**
     * calculatePercentage is passed alongside tipAmount; how it affects the tip is left to the
     * implementation.
     */
    ECLTipAdjustTransactionInterface createTipAdjustTransaction(
            String relatedTransactionId, ECLMoney tipAmount, boolean calculatePercentage)
            throws ECLCommerceException;

    ECLVoidTransactionInterface createVoidTransactionWithTotal(ECLMoney total, String relatedTransactionId);

    /**
     * Each supported-set query is keyed by an ECLTransactionType, so results can differ per type.
     */
    EnumSet<ECLCardEntryType> getSupportedCardEntryTypesForCardTransaction(ECLTransactionType transactionType);

    EnumSet<ECLCardType> getSupportedCardTypesForCardTransaction(ECLTransactionType transactionType);

    EnumSet<ECLTenderType> getSupportedTenders();

    EnumSet<ECLTenderType> getSupportedTendersForTransaction(ECLTransactionType transactionType);

    EnumSet<ECLTransactionType> getSupportedTransactions();

    /**
     * Takes a transaction from createManualSettlementTransaction instead of a transaction and
     * tender pair.
     */
    @CsdkApiChange(type = ECLApiChangeType.Update, version = "7.0.0")
    void manualSettleTransactions(ECLManualSettlementTransactionInterface manualSettlements,
                                  ECLTransactionProcessingListener listener);

    /**
     * Returns nothing, so results reach the caller only through the listener.
     */
    void processTransaction(ECLTransactionInterface transaction, ECLTenderInterface tender,
                            ECLTransactionProcessingListener listener);

    /**
     * Returns errors directly without a listener, so it can run on a pair before
     * processTransaction.
     */
    ECLValidationErrors validateTransaction(ECLTransactionInterface transaction, ECLTenderInterface tender);
}
