package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;
import com.fenterio.commerce.datatype.logging.CommerceLogger;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Transaction Processor implementation for the Converge host type
 */
class ConvergeTransactionProcessor extends AbstractHostTransactionProcessor<HostRequestFactory>{

    private final static Logger logger = LoggerFactory.getLogger(ConvergeTransactionProcessor.class);
    private final static CommerceLogger commerceLogger= CommerceLogger.getLogger(logger,ConvergeTransactionProcessor.class.getName());

    /**
     * Constructor taking an explicit transaction factory.
     * @param dispatcher instance a useful dispatcher for events not related to card reader hardware.
     * @param transport Implementation of data transmission to the host.
     * @param cardReaders The card reader devices available to the workflow.
     */
    ConvergeTransactionProcessor(Account account, ECLDispatcher dispatcher, Transport transport, Devices<ECLCardReaderInterface> cardReaders,
            StoreAndForwardWrapper forward, HostRequestFactory requestFactory, TransactionFactory transactionFactory)
    {
        // The account is held only through a WeakReference, so this processor does not keep it
        // alive; the caller must keep its own reference for as long as processing runs.
        super(dispatcher, null, cardReaders, new WeakReference<ECLAccountInterface>(account), transport, forward, requestFactory, transactionFactory, commerceLogger);
    }

    public ConvergeTransactionProcessor(Account account, ECLDispatcher dispatcher, Transport transport, Devices<ECLCardReaderInterface> cardReaders,
            StoreAndForwardWrapper forward, HostRequestFactory requestFactory) {
        // Uses the default TransactionFactory built from defaultDigest() tenders and
        // defaultDigestKey() transaction types.
        this(account, dispatcher, transport, cardReaders, forward, requestFactory, getAccountInformation());
    }

    /**
     * Builds a fresh factory on every call from the CARD and CASH tenders and the fixed list of
     * transaction types below.
     */
    private static TransactionFactory getAccountInformation() {
        EnumSet<ECLTenderType> supportedTenders = defaultDigest();
        EnumSet<ECLTransactionType> supportedTransactions = defaultDigestKey();
        return new TransactionFactory(supportedTenders, supportedTransactions);
    }

    /**
     * Returns a new EnumSet on each call, so a caller can change it without affecting later
     * callers.
     */
    static EnumSet<ECLTenderType> defaultDigest(){
        return EnumSet.of(ECLTenderType.CARD,ECLTenderType.CASH);
    }

    static EnumSet<ECLTransactionType> defaultDigestKey(){
        return EnumSet.of(ECLTransactionType.SALE,
                ECLTransactionType.STANDALONE_REFUND, ECLTransactionType.LINKED_REFUND, ECLTransactionType.VOID,
                ECLTransactionType.PRE_AUTH, ECLTransactionType.PRE_AUTH_INCREMENT, ECLTransactionType.PRE_AUTH_COMPLETE, ECLTransactionType.PRE_AUTH_DELETE,
                ECLTransactionType.OCT_FUNDING,
                ECLTransactionType.TIP_ADJUST,
                ECLTransactionType.BALANCE_INQUIRY,
                ECLTransactionType.CASH_ADVANCE);
    }

    @Override
    public EnumSet<ECLTenderType> getSupportedTendersForTransaction(ECLTransactionType transactionType) {
        // A null transactionType throws NullPointerException here, because Java switches on enums
        // cannot take null. Any type not listed gets an empty set, which means no tender is
        // supported.
        switch(transactionType){
            case SALE:
            case STANDALONE_REFUND:
                return EnumSet.of(ECLTenderType.CARD,ECLTenderType.CASH);

            case LINKED_REFUND:
            case VOID:
            case PRE_AUTH:
            case PRE_AUTH_INCREMENT:
            case PRE_AUTH_COMPLETE:
            case PRE_AUTH_DELETE:
            case MONEY_TRANSFER_OCT:
            case OCT_FUNDING:
            case TIP_ADJUST:
            case BALANCE_INQUIRY:
            case CASH_ADVANCE:
                return EnumSet.of(ECLTenderType.CARD);

            default:
                return EnumSet.noneOf(ECLTenderType.class);
        }
    }

    @Override
    public EnumSet<ECLCardType> getSupportedCardTypesForCardTransaction(ECLTransactionType transactionType) {
        // LINKED_REFUND accepts EBT food stamp cards but not EBT cash benefit cards. SALE accepts
        // both.
        switch(transactionType){
            case SALE:
                return EnumSet.of(ECLCardType.CREDIT, ECLCardType.DEBIT, ECLCardType.EBT_CASH_BENEFIT, ECLCardType.EBT_FOOD_STAMP);
            case LINKED_REFUND:
                return EnumSet.of(ECLCardType.CREDIT, ECLCardType.DEBIT, ECLCardType.EBT_FOOD_STAMP);
            case STANDALONE_REFUND:
            case VOID:
            case PRE_AUTH:
            case PRE_AUTH_INCREMENT:
            case PRE_AUTH_COMPLETE:
            case PRE_AUTH_DELETE:
            case CASH_ADVANCE:
                return EnumSet.of(ECLCardType.CREDIT);

            case MONEY_TRANSFER_OCT:
                return EnumSet.of(ECLCardType.CREDIT, ECLCardType.DEBIT);

            case OCT_FUNDING:
                return EnumSet.of(ECLCardType.DEBIT);

            case BALANCE_INQUIRY:
                return EnumSet.of(ECLCardType.DEBIT, ECLCardType.EBT_CASH_BENEFIT, ECLCardType.EBT_FOOD_STAMP);

            // TIP_ADJUST allows the CARD tender above but no card type here. Tip adjustments that
            // carry an original identifier go through handleAccountSpecific instead.
            case TIP_ADJUST:
            default:
                return EnumSet.noneOf(ECLCardType.class);
        }
    }

    @Override
    public EnumSet<ECLCardEntryType> getSupportedCardEntryTypesForCardTransaction(ECLTransactionType transactionType) {
        // MOBILE and TOKEN entry are offered only for SALE and PRE_AUTH. VOID, the pre-auth
        // follow-ups, OCT_FUNDING and TIP_ADJUST fall to the empty default.
        switch (transactionType) {
            case SALE:
            case PRE_AUTH:
                return EnumSet.of(ECLCardEntryType.SWIPE, ECLCardEntryType.MSD_PROXIMITY,
                        ECLCardEntryType.EMV_CONTACT, ECLCardEntryType.EMV_PROXIMITY, ECLCardEntryType.MANUALLY_ENTERED, ECLCardEntryType.MOBILE, ECLCardEntryType.TOKEN);

            case STANDALONE_REFUND:
            case LINKED_REFUND:
                return EnumSet.of(ECLCardEntryType.SWIPE, ECLCardEntryType.MSD_PROXIMITY, ECLCardEntryType.EMV_PROXIMITY, ECLCardEntryType.EMV_CONTACT,
                        ECLCardEntryType.MANUALLY_ENTERED);

            case MONEY_TRANSFER_OCT:
                return EnumSet.of(ECLCardEntryType.SWIPE, ECLCardEntryType.EMV_CONTACT, ECLCardEntryType.EMV_PROXIMITY, ECLCardEntryType.MANUALLY_ENTERED);

            case BALANCE_INQUIRY:
                return EnumSet.of(ECLCardEntryType.SWIPE);

            case CASH_ADVANCE:
                return EnumSet.of(ECLCardEntryType.SWIPE, ECLCardEntryType.EMV_CONTACT, ECLCardEntryType.EMV_PROXIMITY);

            default:
                return EnumSet.noneOf(ECLCardEntryType.class);
        }
    }

    /**
     * Handles tip adjustments that reference an original transaction by first looking up that transaction.
     *
     * @param account Generic form of account - can be downcast to specific ones.
     * @param transaction The transaction requested - may be further preprocessed.
     * @param tender The tender type for the transaction - currently card or cash.
     * @param listener The listener supported by the caller of this interface.
     * @return <code>true</code> if the transaction has been processed by this method, <code>false</code> if not.
     */
    @Override
    protected boolean handleAccountSpecific(final BaseAccount account, final Transaction transaction, final Tender tender,
            final ECLTransactionProcessingListener listener) {
        // A tip adjust with an original identifier starts an asynchronous lookup and returns true,
        // which ends the normal path here. If the identifier is missing or blank, the method
        // returns false and the base processing continues.
        if(transaction.getType() == ECLTransactionType.TIP_ADJUST){
            // The cast assumes every TIP_ADJUST transaction is a TipAdjustTransaction. Any other
            // class throws ClassCastException.
            TipAdjustTransaction tipAdjust = (TipAdjustTransaction)transaction;
            String transactionId = tipAdjust.getOriginalTransactionIdentifier();
            if(!ECLStringUtil.isNullOrEmpty(transactionId, true)){
                new ConvergeTransactionProcessor.TipAdjustQueryListener(account, tipAdjust, this, listener, tender).lookupTransaction(account,transactionId);
                return true;
            }
        }
        return false;
    }

    /**
     * Established whether a pre-processing step is required to supplement, augment, or replace the transaction requested.
     *
     * @param transaction The requested transaction.
     * @param tender The tender associated with the request.
     * @param listener The listener for the response to the needed information.
     * @return <code>true</code> if information is required from the listener, <code>false</code> otherwise.
     */
    @Override
    protected boolean handleBeforeAuthorization(final Transaction transaction, final Tender tender, final ECLTransactionProcessingListener listener) {
        // Do not present the blocking tender requirement dialog unless one of the required data is prompted for.
        if (transaction.isTaxRequired() ||
                transaction.isDiscountRequired() ||
                transaction.isGratuityRequired() ||
                tender.isEmvApplicationSelectionRequired() ||
                tender.isTransactionPaymentTypeSelectionRequired() ||
                tender.isTransactionAccountTypeSelectionRequired() ||
                (tender.getRequiresVoiceReferral() == ECLVoiceReferralRequirement.REQUIRED) ||
                tender.requiresSpecifyingCardPresence() ||
                transaction.requiresSpecifyingIsPartialApprovalAllowed() ||
                tender.requiresCardReaderConfigurationSessionKeys() ||
                tender.requiresAvs() ||
                tender.requiresCardReaderKeystoreInfoUpdate() ){

            BlockingTenderRequirements cardTender = new BlockingTenderRequirements(tender);
            TransactionRequirementsFilter currencyTransaction = new TransactionRequirementsFilter(transaction);

            // Card data is blocked unless the card is tokenized. A linked refund on a credit card
            // is always blocked, even when the card is tokenized.
            if (!tender.isTokenizedCard() ||
                    ((transaction.getType() == ECLTransactionType.LINKED_REFUND) && tender.isCreditCard())) {
                cardTender.setCardDataBlocked(true);
            }

            // Modify currency transaction depending on what has already been requested
            markGratuityRequested(transaction, currencyTransaction);

            // Pre-auth completions and deletions should not support digital signatures
            if (transaction.getType() == ECLTransactionType.PRE_AUTH_COMPLETE || transaction.getType() == ECLTransactionType.PRE_AUTH_DELETE) {
                cardTender.setDigitalSignatureBlocked(true);
            }

            // EBT allows no tax or gratuity values (discount is possible).
            if (tender.isEbtCashBenefit() || tender.isEbtFoodStamp()) {
                cardTender.setCardDataBlocked(false);
                currencyTransaction.setDiscountBlocked(false);
                currencyTransaction.setTaxBlocked(true);
                currencyTransaction.setGratuityBlocked(true);
            }

            // The same conditions are checked again on the filtered wrappers. If every requirement
            // that triggered the outer check has since been blocked, no dialog is shown and the
            // method returns false. AVS and keystore updates are still read from the raw tender,
            // so blocking cannot suppress them.
            if (currencyTransaction.isTaxRequired() ||
                    currencyTransaction.isDiscountRequired() ||
                    currencyTransaction.isGratuityRequired() ||
                    cardTender.isEmvApplicationSelectionRequired() ||
                    cardTender.isTransactionPaymentTypeSelectionRequired() ||
                    cardTender.isTransactionAccountTypeSelectionRequired() ||
                    (cardTender.getRequiresVoiceReferral() == ECLVoiceReferralRequirement.REQUIRED) ||
                    cardTender.requiresSpecifyingCardPresence() ||
                    transaction.requiresSpecifyingIsPartialApprovalAllowed() ||
                    cardTender.requiresCardReaderConfigurationSessionKeys() ||
                    tender.requiresAvs()||
                    tender.requiresCardReaderKeystoreInfoUpdate() ){

                listener.shouldProvideInformation(transaction, tender, currencyTransaction, cardTender);
                return true;
            }
        }
        return false;
    }

    @Override
    protected HostTransactionRetrieval startTransactionRequest(Transaction transaction, HostTransactionRequest request, TenderEventListener listener) {
        return new ConvergeTransactionRetrieval(request, listener);
    }

    @Override
    protected HostTransactionRetrieval startRequest(final HostTransactionRequest request, final TenderEventListener listener) {
        return new BinLookupHandler<>(request, listener);
    }

    @Override
    protected HostTransactionRequest customizeRequest(HostTransactionRequest request, Transaction transaction, Tender tenderType, ECLCardReaderAttributes cardReaderAttributes) {
        // The request must be a ConvergeTransactionRequest, otherwise this cast throws
        // ClassCastException.
        return ECLConvergeExtension.Instance.getConvergeFactory().createConvergeTransactionRequest((ConvergeTransactionRequest) request, transaction, tenderType, cardReaderAttributes);
    }

    @Override
    protected ECCTransportReceiver createTransactionReceiver(ECLTransactionProcessingListener listener, HostTransactionRequest request,
                                                             ECLTransactionInterface transaction, ECLTenderInterface tender, ECLCardReaderAttributes cardReaderAttributes){
        // Every tender that is not a card, not only cash, goes to CashOutcomeProcessor.
        if(tender.isCard()){
            return   new ConvergeTransportListener(this,listener, transaction, tender, cardReaderAttributes, request.getCurrencyCode(), transport);
        } else{
            return   new CashOutcomeProcessor(this,listener, transaction, tender, request.getCurrencyCode(), transport);
        }
    }

    /**
     * This method performs currency-specific checks on the transaction.
     * @param transaction The requested transaction
     * @param tender The tender type for the transaction - currently card or cash.
     * @return <code>null</code> if no error condition found, a non-null value if an error is found in the transaction.
     */
    @Override
    protected ECLCommerceError checkForErrorsInTransaction(final ECLTransactionInterface transaction, final ECLTenderInterface tender) {
        // The base checks run first, and their error is returned unchanged before any
        // Converge-specific check.
        ECLCommerceError rval = super.checkForErrorsInTransaction(transaction, tender);
        if (rval != null) {
            return rval;
        }

        // Perform currency - specific checks
        // Check for completion of pre-auth - only total value is allowed
        if (transaction instanceof ECLPreAuthTransactionInterface) {
            // A pre-auth completion with any tax entry is rejected, even a zero-valued one,
            // because the check is only for an empty list.
            if (transaction.getType() == ECLTransactionType.PRE_AUTH_COMPLETE) {
                if (!((ECLPreAuthTransactionInterface) transaction).getTaxes().isEmpty()) {
                    commerceLogger.info("PRE_AUTH_COMPLETE only allows total amount.  Tax amount is not allowed.");
                    return new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionOnlyAllowsTotalAmount);
                }
            }
        }

        // Check for currency transaction with pre-auth type that has a tip/gratuity amount set.
        if (ECLTransactionType.isPreAuthBased(transaction.getType())) {
            // When the transaction implements both interfaces, the currency transaction total
            // gratuity is used. Only a positive amount is rejected: null, zero and negative
            // gratuity pass.
            ECLMoney gratuity = null;
            if (transaction instanceof ECLCurrencyTransactionInterface) {
                gratuity = ((ECLCurrencyTransactionInterface) transaction).getTotalGratuity();
            } else if (transaction instanceof ECLPreAuthTransactionInterface) {
                gratuity = ((ECLPreAuthTransactionInterface) transaction).getGratuityAmount();
            }
            if ((gratuity != null) && (gratuity.getAmount() > 0L)){
                commerceLogger.info("PRE_AUTH based transactions do not allow gratuity amount.");
                return new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionTipAmountInvalid);
            }
        }
        return null;
    }

    /**
     * Blocks the gratuity prompt on <code>currencyTransaction</code> when the caller/requester
     * of the transaction has already requested a gratuity.
     * @param transaction The transaction requested by the caller/requester.
     * @param currencyTransaction The requirements filter to update.
     */
    protected void markGratuityRequested(final Transaction transaction, TransactionRequirementsFilter currencyTransaction){
        // Only CurrencyTransaction can carry a requested gratuity. Other transaction types leave
        // the filter unchanged.
        if ((transaction instanceof CurrencyTransaction) && ((CurrencyTransaction) transaction).isGratuityRequested()) {
            currencyTransaction.setGratuityBlocked(true);
        }
    }

    /**
     * Get token operations are never handled online here.
     * @param getTokenTransaction The get token transaction
     * @param tenderType The card info
     * @param cardReaderAttributes The card reader attributes
     * @param listener The listener for the transaction
     * @return False always.
     */
    @Override
    boolean handleGetTokenOnline(final GetTokenTransaction getTokenTransaction, final CardTender tenderType, final ECLCardReaderAttributes cardReaderAttributes, final ECLTransactionProcessingListener listener) {
        return false;
    }

    /**
     * Checks the original transaction of a tip adjust before the tip adjust itself is started.
     */
    private static class TipAdjustQueryListener extends AbstractTransactionSearchHandler {

        TipAdjustQueryListener(BaseAccount account, TipAdjustTransaction transaction, ConvergeTransactionProcessor workflow, ECLTransactionProcessingListener listener, Tender tender) {
            super(account, transaction, workflow, listener, tender);
        }

        @Override
        public void transactionSearchDidSucceed(ECLTransactionSearchCriteriaInterface criteria, String account, List<ECLTransactionSearchResult> results) {
            // A null or empty search result fails the tip adjust with ECLTransactionRequestBad.
            if(results == null || results.size() == 0){
                ECLCommerceError error = new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionRequestBad);
                listener.transactionDidFail(transaction, tender, Collections.singletonList(error));
                return;
            }
            // Only the first result is checked. Any further matches are ignored.
            ECLTransactionSearchResult result = results.get(0);
            // The original must be a sale or pre-auth type and must have been approved. Anything
            // else fails as an unsupported transaction type.
            if(ECLTransactionType.isSaleOrPreAuth(result.getType()) &&
                    ECLTransactionAuthorizationResult.APPROVED == result.getAuthorizationResult()) {
                listener.transactionProgress(ECLTransactionProgress.TRANSACTION_QUERY_COMPLETE, transaction, null);
                // Progress is reported before processing restarts on a new thread, so this
                // callback returns without waiting for the tip adjust to finish.
                new Thread(() -> workflow.startTransaction(context, transaction, tender, listener)).start();
            } else {
                ECLCommerceError error = new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderTransactionTypeNotSupported);
                listener.transactionDidFail(transaction, tender, Collections.singletonList(error));
            }
        }
    }

}
